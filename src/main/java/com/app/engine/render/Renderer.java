package com.app.engine.render;

import com.app.entity.Entity;
import com.b.e.view.Graphics;
import com.b.e.al.b.frames.Frame;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.geom.Shape3D;
import com.b.e.q.scene.PickNode;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.SceneBase;
import com.b.e.view.Clippable;
import com.b.e.view.Curve;
import com.b.e.view.Drawable;
import com.b.e.view.RectUtils;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

/**
 * Base renderer that draws trees of scene nodes into a viewport.
 */
public abstract class Renderer extends Entity implements Curve, Clippable {

	/** Shared display scene. */
	protected static SceneBase drawList;

	/** Values stepped through by a matching input event. */
	private static final int[] CYCLE_VALUES = {0, 16, 4, 8, 3, 31};
	/**
	 * Index into CYCLE_VALUES; it and cycleValue are static, so every renderer shares one cycle
	 * position.
	 */
	private static int cycleIndex = 0;
	protected static int cycleValue = CYCLE_VALUES[0];

	/** Viewport that coordinates are mapped to. */
	private final Rect2D viewport = new Rect2D();

	/** Clip region of the tree currently being drawn. */
	private Shape3D rootClip;

	/** Value passed to the canvas together with the draw flags. */
	private int paramValue = 0;

	/** Scratch bounds for transformed node bounds. */
	private BoundingBox tempBounds = new BoundingBox();
	/**
	 * Pool of clip regions reused while drawing; clipDepth is the number of regions in use, one
	 * per clipping level of the current node path.
	 */
	private BoundingBox[] clipPool = growPool(null, 16);
	private int clipDepth;

	/** Whether clip regions are set on the canvas while drawing. */
	protected boolean applyClip;

	protected Renderer(Scene context) {
		this(context, 105, 0);
	}

	/**
	 * The context holds every renderer created with it; the two-argument constructor uses id 105
	 * and no flags.
	 */
	protected Renderer(Scene context, int id, int flags) {
		super(context, id, flags);

		// Register with the context.
		context.getRenderers().add(this);

		setBits(2, 13);

		setBits(3, 12);
	}

	public static void setContext(SceneBase list) {
		drawList = list;
	}

	/** Steps to the next cycle value on a type 4 event for button 35. */
	public static void prepareDraw(Frame event) {
		if (event.index == 4) {
			if (event.kind == 35) {
				// Wraps back to the first value after the last one, so six matching events return
				// to 0.
				if (++cycleIndex == CYCLE_VALUES.length) {
					cycleIndex = 0;
				}
				cycleValue = CYCLE_VALUES[cycleIndex];
			}
		}
	}

	/**
	 * Draws one node and its visible children with the given parent clip and alpha.
	 */
	private void drawNode(Graphics canvas, SceneNode node, Shape3D parentClip, int alpha) {
		Transform transform = node.getWorldTransform();
		if (transform == null) {
			transform = DefaultPaint.IDENTITY;
		}

		Shape3D clip;

		// Nodes with bits 2 and 8 set, and every node drawn without a parent clip, reuse the
		// parent clip instead of narrowing it.
		if (parentClip != null && !node.hasBits(2, 8)) {
			clip = pickShape(node, transform, parentClip);
		} else {
			clip = parentClip;
		}

		// A null clip under a parent clip means nothing is left to draw.
		if (clip != null || parentClip == null) {
			if (applyClip) {
				canvas.drawShape(clip);
			}

			final int nodeAlpha = node.getAlpha();
			// Alpha is scaled in 0..255 units, e.g. 200 * 128 / 255 = 100; 0xFF leaves it
			// unchanged without rounding.
			if (nodeAlpha != 0xFF) {
				alpha = (alpha * nodeAlpha) / 0xFF;
			}

			if (node instanceof Drawable) {
				final Drawable drawable = (Drawable) node;
				drawable.draw(canvas, transform, alpha);
			}

			final ObjectList list = node.getChildren();
			if (list != null) {
				final int size = list.getNonNullCount();
                if (size > 0) {
                    final Object[] entries = (Object[]) list.getArray();

                    // The array may contain empty slots; only non-null entries are counted.
                    for (int count = 0, index = 0; count < size; ++index) {
                        final SceneNode child = (SceneNode) entries[index];
                        if (child != null) {
                            ++count;

                            if (child.hasAnyFlag(1024)) {
                                // Only children flagged 1024 are drawn; they narrow the clip from
                                // this node's clip.
                                drawNode(canvas, child, clip, alpha);
                            }
                        }
                    }

                    if (applyClip) {
                        // Restores this node's clip after children may have set narrower ones.
                        canvas.drawShape(clip);
                    }
                }
			}

			// A different clip was taken from the pool by pickShape, so it is released here; the pool
			// works as a stack in depth-first order.
			if (clip != parentClip) {
				clipDepth--;
			}
		}
	}

	/**
	 * Returns a pool of the given size that holds the given regions and is filled up
	 * with new clip regions.
	 */
	private BoundingBox[] growPool(BoundingBox[] array, int size) {
		int i = array == null ? 0 : array.length;

		// Existing regions are kept in place so that regions already in use stay valid; only the
		// new tail slots are filled.
		final BoundingBox[] pool = (BoundingBox[]) PrimitiveArrays.copyRefsBounded(array, new BoundingBox[size]);

		while (i < size) {
			pool[i++] = newClipRegion();
		}

		return pool;
	}

	protected static BoundingBox newClipRegion() {
		return new BoundingBox();
	}

	/** Takes the next clip region from the pool, growing the pool when it is used up. */
	private BoundingBox nextClip() {
		int i = clipDepth;
		// Grows only when every region is in use, so a deep tree allocates regions once and then
		// reuses them.
		if (i == this.clipPool.length) {
			this.clipPool = growPool(this.clipPool, PrimitiveArrays.growCapacity(this.clipPool.length));
		}

		return this.clipPool[clipDepth++];
	}

	@Override
	protected int defaultSize() {
		return 4;
	}

	@Override
	public final float easeIn(float f) {
		return RectUtils.toLocalX(viewport, f);
	}

	public int getFrame(boolean flag) {
		return readFlags(flag ? 2 : 3);
	}

	/**
	 * Intersects the parent clip with the node's transformed bounds.
	 * Returns null when nothing of the node remains visible.
	 */
	protected Shape3D pickShape(SceneNode node, Transform transform, Shape3D parentClip) {
		Shape3D super_ = parentClip;

		final PickNode pick = node.getAppearance();
		final BoundingBox bounds = pick == null ? null : pick.getShape();
		if (bounds != null) {
			BoundingBox effective;

			if (transform.isIdentity()) {
				effective = bounds;
			} else {
				final BoundingBox temp = this.tempBounds;
				temp.setTo(bounds);
				temp.applyTransform(transform);
				effective = temp;
			}

			// The region is taken from the pool before clipping and must be given back when the
			// clip comes out empty.
			final BoundingBox clip = nextClip();
			clip.setFromShape(super_);

			if (clip.intersectWith(effective)) {
				super_ = clip;
			} else {
				// Return the unused region to the pool.
				--clipDepth;

				super_ = null;
			}
		}

		return super_;
	}

	/** Prepares drawing a tree and returns its root clip region. */
	protected abstract Shape3D buildDrawable(Graphics canvas, SceneNode node, int alpha);

	/** Sets the ray to start at the point in viewport coordinates and look down the z axis. */
	public void drawTo(float x, float y, Ray3D affine) {
		// The direction is -1 on z, so the ray points into the screen.
		affine.set(x - viewport.x, y - viewport.y, 1.0F, 0.0F, 0.0F, -1.0F);
	}

	/** Sets the viewport bounds. */
	public void setBounds(int i1, int i2, int i3, int i4) {
		viewport.set(i1, i2, i3, i4);
	}

	protected void prepareDraw(Graphics canvas) {
	}

	/** Passes the draw flags together with the parameter value to the canvas. */
	protected void applyAlpha(Graphics canvas, int flag) {
		canvas.applyFlags(this.paramValue, flag);
	}

	/**
	 * Draws a tree of nodes.
	 * Bit 1 of the flags draws the tree even if the node is not flagged and without a root clip;
	 * bit 2 adds draw flag 1.
	 */
	public void draw(Graphics canvas, SceneNode node, int alpha, int flags) {
		final boolean forced = (flags & 1) != 0;
		boolean flag = forced || node.hasAnyFlag(1024);

		if (flag) {
			// buildDrawable runs even when forced, for its side effects; the forced case then drops
			// its result.
			rootClip = buildDrawable(canvas, node, alpha);

			if (forced) {
				rootClip = null;
			}

			// Clips are set on the canvas only when this renderer is flagged 64 and there is a
			// root clip.
			applyClip = hasAnyFlag(64) && rootClip != null;
			int params = readFlags(1);

			if ((flags & 2) != 0) {
				params |= 1;
			}

			// applyAlpha is skipped when no flags are set.
			if (params != 0) {
				applyAlpha(canvas, params);
			}

			prepareDraw(canvas);
			drawNode(canvas, node, rootClip, alpha);
		}
	}

	@Override
	public final float easeOut(float f) {
		return RectUtils.toLocalY(viewport, f);
	}

	@Override
	public void setClip(int i1, int i2, int i3, int i4) {
		this.setBounds(i1, i2, i3, i4);
	}

	/** Returns x in units of the viewport width. */
	@Override
	public final float easeInOut(float f) {
		// A zero viewport width gives infinity or NaN.
		return f / viewport.width;
	}

	public final Rect2D getTransform() {
		return viewport;
	}

	/** Turns on flag bits: 32 clips to the viewport, 64 sets clips on the canvas while drawing. */
	public final void setMaskBits(int bits) {
		addFlags2(bits);
	}

	public void setParamValue(int paramValue) {
		this.paramValue = paramValue;
	}

	/** Returns y in units of the viewport height. */
	@Override
	public final float easeOutIn(float f) {
		return f / viewport.height;
	}
}
