package com.zaldarel.draw;

import com.b.e.n.text.FontStateListener;
import com.b.e.n.text.TextBase;
import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.util.array.PrimitiveArrays;

/** Visual and editing support fot text line entities.
 */
public class TextEntity extends PositionedNode implements FontStateListener, Drawable {

	/** Text source of the entity; the displayed text is taken from it at the current frame index. */
	private Sequence sequence;

	/**
	 * Frame index last passed to setFrameIndex; the displayed text comes from the sequence at this
	 * index.
	 */
	private int frameIndex;

	/** Characters of the displayed text. */
	private char[] chars;
	/**
	 * Number of valid characters in chars; the array may be longer, since it only grows.
	 */
	private int length;

	/** Line layout computed by the renderer; null when nothing is drawn. */
	protected int[] layout;

	/** Renderer used to lay out and draw the text. Without it nothing is laid out. */
	protected TextBase renderer;

	/** Character positions computed by the renderer. */
	private float[] positions;

	/**
	 * Passed unchanged to the renderer when measuring character positions; copied by the copy
	 * constructor.
	 */
	private int flags13;
	
	/**
	 * Shared by all instances for setIntText, so that method is not reentrant or thread safe.
	 */
	private static StringBuffer sharedBuffer = new StringBuffer();
	/**
	 * Scratch vector reused by computeLayout to pass the position; same sharing caveat as
	 * sharedBuffer.
	 */
	private static final Vector3 sharedParams = new Vector3();

	protected TextEntity (ImageFactory factory, int dataType, int flags1, int semaphores) {
		super(factory, dataType, flags1, semaphores);
		setBits(2, 260);
		setBits(3, 48);
		setPositionFromIndex(36);
	}
	
	/**
	 * Copy constructor: the character, layout and position arrays are cloned, but the renderer is
	 * shared. The sequence and frame index are not copied, so a copy starts with no sequence.
	 */
	protected TextEntity(TextEntity entity) {
		super(entity);
		this.chars = (char[])PrimitiveArrays.cloneArray(entity.chars);
		this.length = entity.length;
		this.layout = (int[])PrimitiveArrays.cloneArray(entity.layout);
		this.renderer = entity.renderer;
		this.positions = (float[])PrimitiveArrays.cloneArray(entity.positions);
		this.flags13 = entity.flags13;
	}

	@Override
	public final Sequence getSequence() { return this.sequence; }

	/** Controls whether the text string displays on a single line or multiple line. */
	public final boolean isMultiline () { return hasBits(3, 16); }

	@Override
	protected BoundingBox computeBounds(BoundingBox scratch, BoundingBox bbox) {
		// With no text or no renderer, the layout is dropped so draw returns early, and null
		// bounds are returned.
		if(length == 0 || this.renderer == null) {
			this.layout = null;
			this.positions = null;
			return null;
		}
		// Text line wrapping preprocessing.
		computeLayout(scratch,bbox);
		// Unless flag bit 4 of group 4 is set, the computed bounds are negated before being
		// returned.
		if(!hasBits(4, 4)) bbox.negate();
		return bbox;
	}
	
	@Override
	public void setFrameIndex (int frameIndex) {
		// The index is stored even without a sequence; the text is only refreshed when a sequence
		// is set.
		this.frameIndex = frameIndex;
		if (sequence != null) {
			StringBuffer buffer = StringUtils.borrowBuffer();
			sequence.appendTo(buffer, frameIndex);
			setTextFromBuffer(buffer);
			// The borrowed buffer must be released after setTextFromBuffer has copied its
			// contents.
			StringUtils.releaseBuffer();
		}
	}

	@Override
	public final void setSequence(Sequence sequence) {
		this.sequence = sequence;
		// Frame 0 is pulled right away so the text matches the new sequence.
		this.setFrameIndex(0);
	}

	public final void setTextAndFont(Sequence sequence, TextBase renderer) {
		// The renderer is set before the text, so the invalidation caused by setText sees the new
		// renderer.
		setGlyphInstance(renderer);
		this.setSequence(sequence);
	}

	public final void setTextFontAndWidth(Sequence sequence, TextBase textbase, int w) {
		setGlyphInstance(textbase);
		setSequence(sequence);
		// A width of -1 keeps the current position index.
		if(w != -1) {
			setPositionFromIndex(w);
		}
	}

	@Override
	public void setGlyphInstance(TextBase textbase) {
		this.renderer = textbase;
		// Changing the renderer requires the layout to be recomputed.
		invalidateTree();
	}

	@Override
	public void draw(Graphics renderer, Transform transform, int colorIdx) {
		// layout is null when computeBounds found no text or no renderer.
		if(this.layout == null) return;
		// Render text string using current active font
		BoundingBox lineBounds = getPickShape();
		float x = transform.getComponent(0) + lineBounds.minX;
		float y = transform.getComponent(1) + lineBounds.minY;
		renderer.setColorMixed(getMixedColor(), colorIdx);
		this.renderer.drawLines(renderer, chars, layout, positions, lineBounds, colorIdx, x, y, positionX,positionY);
	}

	/** Copies the string into the character buffer; null clears the text. */
	public void setText(String string) {
		if (string == null) {
			// The length is reset to 0 and the array is kept; ensureCapacity2 does nothing for 0.
			ensureCapacity2((length = 0));
		} else {
			ensureCapacity2(length = string.length());
			// The length check skips getChars when chars may still be null for an empty string.
			if (length > 0) string.getChars(0, length, chars, 0);
		}
		this.invalidateTree();
	}

	public void setTextFromBuffer (StringBuffer buffer) {
		if (buffer == null) {
			ensureCapacity2(length = 0);
		} else {
			// For an empty buffer only the length is set to 0; the character array is left as it
			// is.
			if ((length = buffer.length()) > 0) {
				ensureCapacity2(length);
				StringUtils.replaceChars(buffer, 0, length, chars, 0);
			}
		}
		this.invalidateTree();
	}

	@Override
	public void setEnabled2 (boolean flag) { setBitInWord(3, 16, flag); }

	/**
	  * Wraps the text into lines and lets the renderer compute the character
	  * positions and the bounds into bbox.
	  */
	protected BoundingBox computeLayout(BoundingBox scratch, BoundingBox bbox) {
		// Flag group 3: bit 16 selects multiline and bit 32 is passed to wrapText as the wrap
		// option.
		boolean wrapOption = hasBits(3, 32);
		boolean multiline = hasBits(3, 16);
		TextBase textbase = this.renderer;
		char textChars[] = this.chars;
		int textLength = this.length;
		int oldLayout[] = this.layout;
		// Only multiline text passes the scratch box to wrapText; single-line text passes null.
		// The old layout array is handed over for reuse.
		if(multiline)
			this.layout = textbase.wrapText(textChars, textLength, oldLayout, scratch, wrapOption);
		else
			this.layout = textbase.wrapText(textChars, textLength, oldLayout, null, wrapOption);
		
		Vector3 bbox1 = sharedParams;
		bbox1.x =  this.positionX;
		bbox1.y =  this.positionY;
		// The positions array is also handed over for reuse. The renderer writes the bounds into
		// bbox.
		positions = this.renderer.measureCharWidths(chars, layout, this.positions, bbox1, flags13, bbox);
		return bbox;
	}
	
	@Override
	public final int getFrameIndex () { 
		return frameIndex;
	}

	@Override
	public void onUpdate() {
		// Prepare the font for the current sequence or text.
		if(renderer != null) {
			Sequence seq = getSequence();
			if(seq != null) {
				// A sequence takes priority over the plain characters when preparing the font.
				renderer.getFont().render(seq);
			} else {
				if(length > 0) {
					renderer.getFont().appendText(chars,0,length);
				}
			}
		}
	}

	public final void ensureCapacity2(int capacity) {
		// The array is only grown, never shrunk. A capacity of 0 or less leaves it untouched, even
		// when it is null.
		if (capacity > 0 && (chars == null || chars.length < capacity)) {
			allocateChars(capacity);
		}
	}
	
	protected void allocateChars(int capacity) {
		// The new array replaces the old one without copying, so callers must refill it.
		chars = new char[capacity];
	}

	protected final int getCapacity() {
		return chars == null ? 0 : chars.length;
	}
	/** Displays integer to the entity, avoiding intermediate string */
	public final void setIntText (int flag) {
		// The int is appended to the reused buffer, so no temporary String is created.
		sharedBuffer.setLength(0);
		sharedBuffer.append(flag);
		this.setTextFromBuffer(sharedBuffer);
	}

	public int getLength() {
		// Without a sequence the text counts as one frame.
		if(this.sequence == null) return 1;
		return this.sequence.size();
	}

	public final TextBase getFont() { return this.renderer; }

	/** Laid-out extent of this text; made on first use. */
	private TextLayout textLayout;
	private static final float[] rotationScratch = new float[4];

	public final TextLayout getLayout() {
		if (textLayout == null) textLayout = new TextLayout(this);
		return textLayout;
	}

	public final TextLayout getTransformDelta() { return getLayout(); }

	/**
	 * Quarter turns of the text about z, from its local transform (odd values are 90 and 270
	 * degrees, see RectUtils.isRotated).
	 */
	public final int getRotation() {
		final Transform local = getLocalTransform();
		if (local == null) return 0;
		final float[] r = rotationScratch;
		// Angle in radians, then the axis; a turn about -z counts the other way.
		local.getRotation(r);
		float turns = r[0] / 1.5707964F;
		if (r[3] < 0) turns = -turns;
		return Math.round(turns) & 3;
	}

	/** Sets one of the ColorLayer colours (index 0 is the text colour). */
	public final void setParam(int colorIndex, int color) { setColor(colorIndex, color); }

	@Override
	public Object copy() {
		return new TextEntity(this);
	}
}
