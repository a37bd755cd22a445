/*
 * Lays out a paged widget in which each page holds an optional header, a frame with two stacked
 * texts split by an outline, and a label strip filled by the subclass. The setters store fonts,
 * tints, frame indices, colour and scale for createPage to read, so they affect only pages built
 * after they are called. applyClip lays the header out again and shrinks the first text to the
 * frame width. acceptsElement finishes the scene on the 508/'=' command.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.TextBase;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.game.core.scene.widget.Box;
import com.app.engine.scene.layout.Container;
import com.game.core.scene.widget.Outline;
import com.app.engine.node.layout.WidgetUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.PositionedActor;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public abstract class AbstractSceneLayout extends PagedWidget
{
	/**
	 * Frame index given to the first text of each page; it starts at -1.
	 */
	private int selectedIndex;
	private TextBase normalImage;
	private Sequence normalTint;
	private TextEntity sceneNode;
	/**
	 * When false, createPage clears the text's fit bits and sets a transform delta from the width
	 * of 'M'.
	 */
	private boolean scaleToFit;
	private final boolean labelled;
	private int highlightIndex;
	private TextBase highlightImage;
	private Sequence highlightTint;
	private float scale;
	private TextBase frameImage;
	private int alignment;
	private int textColor;
	private boolean textColorSet;

	private final static PairSet triggerKeys	= new PairSet(new int []{508, '='});

	public AbstractSceneLayout(SplashScene name, int x, int y, Style style, boolean labelled) {
		super(name, x, y, style);
		this.selectedIndex = -1;
		scaleToFit = true;
		highlightIndex = -1;
		// Default height fraction for the frame row and the label offset, read back through
		// getScale.
		scale = 0.75f;

		this.labelled = labelled;

		// Base size 0 at least as large as size 1 picks the side layout; sizes 800 and 480 give
		// alignment 0, while 480 and 800 give 1.
		if (name.getBaseSize(0) >= name.getBaseSize(1))
		{
			alignment = 0;
		}
		else
		{
			alignment = 1;
		}

		configureMediumBox();
		setGlyphInstance(name.getNode(1));
		setHighlightImage(getSecondaryTextStyle());
		setFrameImage(name.getNode(4));

		// Registers key 508 with value '=' so acceptsElement can finish the scene on that command.
		mergeSlotData(0, triggerKeys);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Colour slot 0 of both page texts; until it is set they keep the factory's colour.
	 */
	public void setTextColor(int argb) {
		textColor = argb;
		textColorSet = true;
	}

	protected abstract SceneNode createHeader();
	protected abstract void populate(ChildContainer container);

	protected void setSequence(Sequence normalTint)
	{
		this.normalTint = normalTint;
	}

	public void setGlyphInstance(TextBase normalImage)
	{
		this.normalImage = normalImage;
	}

    protected void applyClip(BoundingBox bounds)
	{
        super.applyClip(bounds);
		// Relies on the page having been built by createPage, where child 0 of its first child is
		// the header box and child 1 is the frame.
		SceneNode node = getCurrentPage().getChild(0);
        SceneNode header = node.getChild(0);

		if (header != null)
		{
			WidgetUtils.layout(header.getChild(0), header);
		}

		TextEntity text = sceneNode;
		SceneNode frame = node.getChild(1);

        // The text is scaled here only when bit 16 of flag group 3 is clear on it, which
        // createPage arranges when scaleToFit is false.
        if (text != null
				&& !text.hasAnyBit(3, 16)
				&& frame != null)
		{
			BoundingBox textBounds = text.getPickShape();
			BoundingBox frameBounds= frame.getPickShape();

			if (textBounds != null && frameBounds != null)
			{
				float textWidth	= textBounds.getWidth();
				float frameWidth= frameBounds.getWidth();
				// The shrink factor keeps the first text inside the frame; a 300-wide text in a
				// 240-wide frame scales by 0.8, and a text no wider than its frame keeps scale 1.
				float scale		= textWidth > frameWidth ? frameWidth/textWidth : 1;

				text.getTransformForUpdate().setScale(scale);
			}

		}
	}

    protected boolean acceptsElement(SceneNode child)
	{
		// Only elements the superclass rejects are checked. A 508 element with value 61 is always
		// consumed, but it finishes the scene only when the scene is not stopped or idle.
		boolean result = super.acceptsElement(child);

		if (!result)
		{
			int key = child.getKey();

			if (key == 508)
			{
				if (child.getValue() == 61)
				{
					if (!isStoppedOrIdle()) finishScene();
					result = true;
				}
			}
		}

		return result;
	}

	protected void setSecondaryNormal(Sequence highlightTint) {
		this.highlightTint = highlightTint;
	}

	public void setHighlightImage(TextBase highlightImage) {
		this.highlightImage = highlightImage;
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	public void setFrameImage(TextBase frameImage) {
		this.frameImage = frameImage;
	}

    protected SceneNode createPage(int pageIndex)
	{
		SceneNode result		= null;
		SceneBase sceneBase = getGameContext();
		Container container = (Container)sceneBase.createTyped(23);
		PositionedActor glyphChild       	= (PositionedActor)sceneBase.createTyped(502);
		Box frame = (Box)sceneBase.createTyped(27);
		Box label		    = (Box)sceneBase.createTyped(27);

		container.setFlag(4, true);
        container.setFlagBits(2, 128);

		TextEntity text = sceneBase.getTextNode();
		text.setTextFontAndWidth(normalTint, normalImage, 36);
		text.setFrameIndex(selectedIndex);
		if (textColorSet)
			text.setColor(0, textColor);

		if (!scaleToFit)
		{
			text.clearFlags(3, 16);
			text.invalidate();
			// Delta 0 becomes the width of 'M' in the text's font divided by the text's pick
			// width.
			text.getTransformDelta().setValue
			(
				0,
				text.getFont().measureChar('M') / text.getPickShape().getWidth()
			);
		}

		// sceneNode keeps only the first text of the most recently built page, and that is the
		// text applyClip scales.
		sceneNode = text;
		container.addChild(text);

		Outline outline = (Outline) sceneBase.createTyped(28);
		// The outline is a thin rect, half the highlight font's base height tall, placed between
		// the two texts in child order.
		outline.setRect(0, 0, 1, highlightImage.getBaseHeight() * .5f);
		container.addChild(outline);

		text = sceneBase.getTextNode();
		text.setTextFontAndWidth(highlightTint, highlightImage, 36);
		text.setFrameIndex(highlightIndex);
		if (textColorSet)
			text.setColor(0, textColor);
		container.addChild(text);

		// aspect is used as the frame's height and the label's y offset; with the default 0.75,
		// the frame spans 0.75 and the label starts at y 0.75.
		float aspect = getScale();

		PositionedActor labelActor	= (PositionedActor)sceneBase.createTyped(502);
		Container labelContainer = (Container) sceneBase.createTyped(23);
		label.setOption(1, false);
		label.setBounds(0, aspect, 0, 1, 1, 1);
		label.setFlagBits(2, 16);

		labelContainer.setLimit(0, 1.7014117E38f, 9);
        labelContainer.setFlag(4, true);

		populate(labelContainer);

		// Labelled layouts add one extra entry after whatever populate adds.
		if (labelled) labelContainer.addChild(addEntity(61, sceneBase.createDirectionItem(1818326117), frameImage));
		labelActor.acceptsElement(labelContainer);
		label.addChild(labelActor);

		float positionX1 = 0;
		float positionY1 = 0;

		SceneNode header = createHeader();
		Box child = null;

		if (header != null)
		{
			float headerWidth, headerHeight;

			// With a header and alignment 0, the header box is 0.425 wide at x 0 and the frame
			// moves to x 0.425; with alignment 1, the header is 0.25 tall and the frame starts at
			// y 0.25.
			if (alignment == 0)
			{
				// header to the left of the frame
				headerHeight = aspect;
				headerWidth = 0.425f;
				positionX1 = 0.425f;
			}
			else
			{
				// header above the frame
				headerHeight = 0.25f;
				headerWidth = 1;
				positionY1 = 0.25f;
			}

            Box box = (Box)sceneBase.createTyped(27);
			box.setOption(1, false);
			box.setBounds(0, 0, 0, headerWidth, headerHeight, 1);
			box.setFlagBits(2, 16);
			box.setChild(0, header);
			child		= box;
		}

		frame.setOption(1, false);
		frame.setBounds(positionX1, positionY1, 0, 1, aspect, 1);
		frame.setFlagBits(2, 16);

		frame.setChild(0, glyphChild);
		glyphChild.acceptsElement(container);

        SceneNode node = sceneBase.getNodeById(3);
		// Slot 0 is null when createHeader returns null, and applyClip checks for that before
		// laying out a header.
		node.setChild(0, child);
		node.setChild(1, frame);
		node.setChild(2, label);
		node.setFlagBits(2, 16);

		result = sceneBase.getNodeById(1);
		result.setChild(0, node);

		return result;
	}


	public void setHighlightIndex(int highlightIndex) {
		this.highlightIndex = highlightIndex;
	}

    protected int getAspectX()
	{
		return 1;
	}

    public final TextBase getFrameImage() {
		return frameImage;
	}

	public final float getScale() {
		return scale;
	}
}
