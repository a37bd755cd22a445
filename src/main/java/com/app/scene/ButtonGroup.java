package com.app.scene;

import com.app.engine.scene.layout.Container;
import com.b.e.q.geom.BoundingBox;

/**
 * Group of buttons (kind 509) lined up along the default list direction, centred, with a gap
 * between them and an edge padding inside the bounds it is given; subtype 3 is the main scene's
 * group, which SplashScene pads with its own edge gap.
 */
public class ButtonGroup extends Container
{
	private final int axis;
	private float left, top, right, bottom;

	public ButtonGroup(SplashScene scene, int type, int subtype)
	{
		super(scene, type, subtype);
		axis = scene.getCache().getIntValue("listDirectionDefault");
		setLayout(axis, 0.0F, 36);
	}

	public void setPadding(float left, float top, float right, float bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		invalidateTree();
	}

	public void setGap(float gap)
	{
		setLayout(axis, gap, 36);
	}

	/**
	 * The buttons are laid out inside the bounds less the padding on each side.
	 */
	@Override
	protected void applyClip(BoundingBox bounds)
	{
		BoundingBox inner = null;
		if(bounds != null)
		{
			inner = new BoundingBox();
			inner.setBounds(bounds.minX + left, bounds.minY + top, bounds.minZ, bounds.maxX - right, bounds.maxY - bottom, bounds.maxZ);
		}
		super.applyClip(inner);
	}
}
