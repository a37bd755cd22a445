package com.app.engine.render;

import com.app.entity.Entity;
import com.b.e.view.Graphics;
import com.app.engine.graphics.surface.Affine;
import com.app.engine.graphics.surface.Bounds;
import com.app.engine.graphics.surface.ClipRegion;
import com.app.engine.graphics.surface.Region;
import com.app.engine.graphics.surface.RegionFactory;
import com.app.engine.graphics.surface.Viewport;
import com.b.e.q.transform2.Transform;
import com.app.engine.graphics.transform.Transforms;
import com.app.engine.scene.SceneNode;
import com.app.engine.ui.draw.DrawList;
import com.app.engine.ui.input.event.InputEvent;
import com.app.engine.util.ArrayUtil;
import com.util.array.ObjectList;

/**
 * Base renderer that draws trees of scene nodes into a viewport.
 */
public abstract class Renderer extends Entity implements CoordinateMapper, BoundsListener {

	/** Shared draw list. */
	protected static DrawList drawList;

	/** Values stepped through by a matching input event. */
	private static final int[] CYCLE_VALUES = {0, 16, 4, 8, 3, 31};
	/**
	 * Index into CYCLE_VALUES; it and cycleValue are static, so every renderer shares one cycle
	 * position.
	 */
	private static int cycleIndex = 0;
	protected static int cycleValue = CYCLE_VALUES[0];

	/** Viewport that coordinates are mapped to. */
	private final Viewport viewport = new Viewport();

	/** Clip region of the tree currently being drawn. */
	private ClipRegion rootClip;

	/** Value passed to the canvas together with the draw flags. */
	private int paramValue = 0;

	/** Scratch bounds for transformed node bounds. */
	private Bounds tempBounds = new Bounds();
	/**
	 * Pool of clip regions reused while drawing; clipDepth is the number of regions in use, one
	 * per clipping level of the current node path.
	 */
	private ClipRegion[] clipPool = growPool(null, 16);
	private int clipDepth;

	/** Whether clip regions are set on the canvas while drawing. */
	protected boolean applyClip;

	protected Renderer(RenderContext context) {
		this(context, 105, 0);
	}

	/**
	 * The context holds every renderer created with it; the two-argument constructor uses id 105
	 * and no flags.
	 */
	protected Renderer(RenderContext context, int id, int flags) {
		super(context, id, flags);

		// Register with the context.
		context.getRenderers().add(this);

		setBits(2, 13);

		setBits(3, 12);
	}

	public static void setDrawList(DrawList list) {
		drawList = list;
	}

	/** Steps to the next cycle value on a type 4 event with code 35. */
	public static void onInputEvent(InputEvent event) {
		if (event.type == 4) {
			if (event.code == 35) {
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
	private void drawNode(Canvas canvas, SceneNode node, ClipRegion parentClip, int alpha) {
		Transform transform = node.getTransform();
		if (transform == null) {
			transform = Transforms.IDENTITY;
		}

		ClipRegion clip;

		// Nodes with bits 2 and 8 set, and every node drawn without a parent clip, reuse the
		// parent clip instead of narrowing it.
		if (parentClip != null && !node.hasBits(2, 8)) {
			clip = clipTo(node, transform, parentClip);
		} else {
			clip = parentClip;
		}

		// A null clip under a parent clip means nothing is left to draw.
		if (clip != null || parentClip == null) {
			if (applyClip) {
				canvas.setClip(clip);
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
				final int size = list.liveCount();
                if (size > 0) {
                    final SceneNode[] entries = (SceneNode[]) list.rawArray();

                    // The array may contain empty slots; only non-null entries are counted.
                    for (int count = 0, index = 0; count < size; ++index) {
                        final SceneNode child = entries[index];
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
                        canvas.setClip(clip);
                    }
                }
			}

			// A different clip was taken from the pool by clipTo, so it is released here; the pool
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
	private ClipRegion[] growPool(Region[] array, int size) {
		int i = array == null ? 0 : array.length;

		// Existing regions are kept in place so that regions already in use stay valid; only the
		// new tail slots are filled.
		final ClipRegion[] pool = (ClipRegion[]) ArrayUtil.copyInto(array, new ClipRegion[size]);

		while (i < size) {
			pool[i++] = newClipRegion();
		}

		return pool;
	}

	protected static ClipRegion newClipRegion() {
		return (ClipRegion)
			RegionFactory.create(1, Graphics.getInstance().getDevice());
	}

	/** Takes the next clip region from the pool, growing the pool when it is used up. */
	private ClipRegion nextClip() {
		int i = clipDepth;
		// Grows only when every region is in use, so a deep tree allocates regions once and then
		// reuses them.
		if (i == this.clipPool.length) {
			this.clipPool = growPool(this.clipPool, ArrayUtil.nextCapacity(this.clipPool.length));
		}

		return this.clipPool[clipDepth++];
	}

	@Override
	protected int getSlotCount() {
		return 4;
	}

	@Override
	public final float toPixelX(float f) {
		return ViewportMath.toPixelX(viewport, f);
	}

	public int getPassParam(boolean flag) {
		return getParam(flag ? 2 : 3);
	}

	/**
	 * Intersects the parent clip with the node's transformed bounds.
	 * Returns null when nothing of the node remains visible.
	 */
	protected ClipRegion clipTo(SceneNode node, Transform transform, ClipRegion parentClip) {
		ClipRegion super_ = parentClip;

		final Bounds bounds = node.getBounds();
		if (bounds != null) {
			Bounds effective;

			if (transform.isIdentity()) {
				effective = bounds;
			} else {
				final Bounds temp = this.tempBounds;
				temp.set(bounds);
				temp.transform(transform);
				effective = temp;
			}

			// The region is taken from the pool before clipping and must be given back when the
			// clip comes out empty.
			final ClipRegion clip = nextClip();
			clip.set(super_);

			if (clip.clip(effective)) {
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
	protected abstract ClipRegion prepareClip(Canvas canvas, SceneNode node, int alpha);

	/** Sets the affine to viewport coordinates with the y axis flipped. */
	public void toViewTransform(float x, float y, Affine affine) {
		// The y scale is -1, so y grows in the opposite direction to viewport y.
		affine.set(x - viewport.x, y - viewport.y, 1.0F, 0.0F, 0.0F, -1.0F);
	}

	/** Sets the viewport bounds. */
	public void setBounds(int i1, int i2, int i3, int i4) {
		viewport.set(i1, i2, i3, i4);
	}

	protected void beforeDraw(Canvas canvas) {
	}

	/** Passes the draw flags together with the parameter value to the canvas. */
	protected void applyFlags(Canvas canvas, int flag) {
		canvas.setState(this.paramValue, flag);
	}

	/**
	 * Draws a tree of nodes.
	 * Bit 1 of the flags draws the tree even if the node is not flagged and without a root clip;
	 * bit 2 adds draw flag 1.
	 */
	public void draw(Canvas canvas, SceneNode node, int alpha, int flags) {
		final boolean forced = (flags & 1) != 0;
		boolean flag = forced || node.hasAnyFlag(1024);

		if (flag) {
			// prepareClip runs even when forced, for its side effects; the forced case then drops
			// its result.
			rootClip = prepareClip(canvas, node, alpha);

			if (forced) {
				rootClip = null;
			}

			// Clips are set on the canvas only when this renderer is flagged 64 and there is a
			// root clip.
			applyClip = hasAnyFlag(64) && rootClip != null;
			int params = getParam(1);

			if ((flags & 2) != 0) {
				params |= 1;
			}

			// setState is skipped when no flags are set.
			if (params != 0) {
				applyFlags(canvas, params);
			}

			beforeDraw(canvas);
			drawNode(canvas, node, rootClip, alpha);
		}
	}

	@Override
	public final float toPixelY(float f) {
		return ViewportMath.toPixelY(viewport, f);
	}

	@Override
	public void updateBounds(int i1, int i2, int i3, int i4) {
		this.setBounds(i1, i2, i3, i4);
	}

	/** Returns x in units of the viewport width. */
	@Override
	public final float toNormalX(float f) {
		// A zero viewport width gives infinity or NaN.
		return f / viewport.width;
	}

	public final Viewport getViewport() {
		return viewport;
	}

	public void setParamValue(int paramValue) {
		this.paramValue = paramValue;
	}

	/** Returns y in units of the viewport height. */
	@Override
	public final float toNormalY(float f) {
		return f / viewport.height;
	}
}
