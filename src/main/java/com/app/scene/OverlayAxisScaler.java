/*
 * Scales its one child, created as kind 501, along a single axis in proportion to a ScrollPhysics
 * model's position. setAxisModel must run before any clip or event, because both read the model.
 * applyClip recomputes the range from the clip box's size on the chosen axis and gives the child a
 * shape that starts at 0 on that axis. onEvent advances the model on each event and repeats the
 * scaling while the model moves, setting state 2 meanwhile and state 4 once it stops.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.RootNode;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.SceneBase;
import com.b.e.view.ScrollPhysics;

public class OverlayAxisScaler extends RootNode
{
	private ScrollPhysics scaleAxis;
	private float axisRange;
	private float targetSize;
	private float axisExtent;
	private int axisIndex;
	private static final Vector3 sharedScratchBounds;

	static
	{
		sharedScratchBounds = new Vector3();
	}

	public OverlayAxisScaler(SceneBase context)
	{
		super(context, 500, 0);
		axisIndex = 0;
		setBits(2, 32);
		setFlag(2, true);
		setChild(1, (SceneNode)context.createTyped(501));
	}

	/**
	 * Derives the scale terms from the model and the visible size g. axisRange is the model span
	 * minus g, and axisExtent is the position's distance from the minimum. With min 0, max 300, g
	 * 100 and position 50, axisRange is 200 and axisExtent is 50.
	 */
	private void updateAxisRange(float g)
	{
		float f1 = scaleAxis.getPosition();
		float f2 = scaleAxis.getMinValue();
		axisRange = Math.abs(scaleAxis.getMaxValue() - f2 - g);
		targetSize = g;
		axisExtent = Math.abs(f1 - f2);
	}

	private void applyAxisScale(float g)
	{
		SceneNode child = getChildAt(1);
		float axisScale = g * axisExtent / axisRange;
		child.getTransformForUpdate().setComponent(axisIndex, axisScale);
	}

	@Override
	protected void onLayout(int i, int j)
	{
		super.onLayout(i, j);
		getChildAt(1).setState(j);
	}

	public final void setAxisModel(ScrollPhysics scrollphysics)
	{
		scaleAxis = scrollphysics;
	}

	@Override
	protected void applyClip(BoundingBox boundingbox)
	{
		updateAxisRange(boundingbox.getSize(axisIndex));
		BoundingBox outbox = BoundingBox.obtainPooled();
		outbox.setTo(boundingbox);
		float axisSize = boundingbox.getSize(axisIndex);
		// With those numbers the child's shape runs from 0 to 100 * 100 / 200 = 50 on the axis,
		// and applyAxisScale then sets the transform component to 100 * 50 / 200 = 25.
		float scale = targetSize * axisSize / axisRange;
		outbox.setMin(axisIndex, 0.0F);
		outbox.setMax(axisIndex, scale);
		getChildAt(1).attachShape(outbox);
		BoundingBox.clearPool();
		applyAxisScale(axisSize);
	}

	@Override
	protected int getNextState()
	{
		int currentState = state;
		return 0;
	}

	/**
	 * OverlayLayoutGroup reads this value as the thickness it reserves for a bar.
	 */
	final float getAspectX()
	{
		return 5F;
	}

	public void setAxisIndex(int i)
	{
		axisIndex = i;
	}

	@Override
	protected void onEvent(int i)
	{
		super.onEvent(i);
		scaleAxis.advance(i);
		if (scaleAxis.isMoving())
		{
			if (state != 2)
				setState(2);
			updateAxisRange(getPickShape().getSize(axisIndex));
			applyAxisScale(getPickShape().getSize(axisIndex));
		}
		else if (state == 2)
			setState(4);
	}

	public final ScrollPhysics findLayer()
	{
		return scaleAxis;
	}
}
