/*
 * Lays out a scrolling view. Child 0 is a frame that holds the content node. Children 1 and 2 are
 * OverlayAxisScaler bars for axes 0 and 1, and each is bound to a ScrollPhysics that is also
 * registered with setSprite. acceptsElement places content in the frame, and findLayer returns it.
 * On each clip the group measures the content against the box, feeds both sizes to the models,
 * takes their offsets, and places a bar along the bottom or right edge for each overflowing axis.
 * drawAt then shifts the content by those offsets.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.scene.PickHelper;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.app.engine.node.layout.WidgetUtils;
import com.b.e.scene2.Matcher;
import com.b.e.scene2.PositionedActor;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.al.visitors.InputNode;
import com.b.e.view.ScrollPhysics;

public class OverlayLayoutGroup extends PositionedActor implements Matcher
{

	public OverlayLayoutGroup(SceneBase scene, int i)
	{
		super(scene, 502, i);
		initChildren(3, false);
		int j = 0;
		setBits(2, 276);
		setFlag(3, true);

		SceneNode frame = (SceneNode)scene.createTyped(23);
		frame.setBits(2, 32);
		frame.setOption(1, false);
		addChildAt(frame);

		OverlayAxisScaler scaler;

		// j is both the sprite slot and the axis index, so child 1 follows axis 0 (offset X) and
		// child 2 follows axis 1 (offset Y).
		for(j=0;j<2;j++)
		{
			ScrollPhysics physics = createScrollPhysics();
			setSprite(j, physics);
			scaler = (OverlayAxisScaler)scene.createTyped(500);
			scaler.setAxisModel(physics);
			scaler.setBits(2, 32);
			scaler.setAxisIndex(j);
			addChildAt(scaler);
		}
	}

	private void notifyOwnerChanged()
	{
		ChildContainer g = getParentGroup();
		if (g != null)
			WidgetUtils.attachTo(g, this);
	}

	@Override
	public int matchesAny(SceneNode node, int i)
	{
		if (i == 1)
			alignWith(node);
		return 1;
	}

	@Override
	protected BoundingBox computeBounds(BoundingBox boundingbox, BoundingBox boundingbox1)
	{
		SceneNode node = getChildAt(0);
		node.attachShape(boundingbox);
		// When bit 0x2 of the outcode is set, the frame's pick shape is returned in place of the
		// box passed in.
		return (boundingbox.getOutcode() & 0x2) == 0 ? boundingbox : node.getPickShape();
	}

	@Override
	public void setParentGroup(ChildContainer scenenode)
	{
		super.setParentGroup(scenenode);
		// For each selectable sibling under the new parent that has a layer, bit 0x80 of the
		// layer's rank is cleared and the other bits are kept.
		if (scenenode != null)
		{
			int j = scenenode.size();
			for (int k = 0; k < j; k++)
			{
				SceneNode child = scenenode.getChild(k);
				if (child instanceof SelectableItem)
				{
					InputNode layer1 = child.getLayer();
					if (layer1 != null)
					{
						int l = layer1.getRank();
						layer1.initialize(l & ~0x80);
					}
				}
			}

		}
	}

	@Override
	protected void applyClip(BoundingBox boundingbox)
	{
		float f8 = boundingbox.maxX - boundingbox.minX;
		float f1 = boundingbox.maxY - boundingbox.minY;
		SceneNode child = getChildAt(0);
		OverlayAxisScaler scholdoveraxisscroll = (OverlayAxisScaler)getChildAt(1);
		OverlayAxisScaler scholdoveraxisscroll1 = (OverlayAxisScaler)getChildAt(2);
		float f2 = scholdoveraxisscroll.getAspectX();
		float f3 = 0.0F;
		float f4 = 0.0F;
		boolean flag = false;
		boolean flag1 = false;
		// With a zero-width or zero-height box the models are left untouched and neither overflow
		// flag is set, so both bars get zero thickness below.
		if (f8 > 0.0F && f1 > 0.0F)
		{
			BoundingBox pickShape = child.getPickShape();
			float f5;
			float f6;
			if (pickShape == null)
			{
				f5 = 0.0F;
				f6 = 0.0F;
			}
			else
			{
				f5 = pickShape.maxX - pickShape.minX;
				f6 = pickShape.maxY - pickShape.minY;
			}
			flag = f5 > f8;
			flag1 = f6 > f1;
			if (!flag && flag1 && f5 > f8)
				flag = true;
			if (!flag1 && flag && f6 > f1)
				flag1 = true;
			ScrollPhysics scrollphysics = scholdoveraxisscroll.findLayer();
			ScrollPhysics scrollphysics1 = scholdoveraxisscroll1.findLayer();
			// updateSizes runs only when either stored size differs from the box extent or the
			// content extent, so an unchanged layout keeps the current offset. Its return value
			// becomes the group's offset on that axis.
			if (scrollphysics.getContentSize() != f8 || scrollphysics.getViewSize() != f5)
				setOffsetX(scrollphysics.updateSizes(f8, f5, getFrameDuration()));
			if (scrollphysics1.getContentSize() != f1 || scrollphysics1.getViewSize() != f6)
				setOffsetY(scrollphysics1.updateSizes(f1, f6, getFrameDuration()));
			drawWithOffset(boundingbox, true);
		}
		// Reserve room for a bar on each axis whose content overflows
		if (flag)
			f3 = f2;
		if (flag1)
			f4 = f2;
		// Example: a 200 by 100 box with 300 by 80 content overflows on x only, so f3 is 5 and f4
		// is 0. The x bar gets a 200 by 5 rect placed 95 below the box top, and the y bar gets a 0
		// by 95 rect at the right edge.
		PickHelper.addRect(scholdoveraxisscroll, 0.0F, 0.0F, f8 - f4, f3);
		scholdoveraxisscroll.getTransformForUpdate().setTranslation(boundingbox.minX, (boundingbox.minY + f1) - f3, 0.0F);
		PickHelper.addRect(scholdoveraxisscroll1, 0.0F, 0.0F, f4, f1 - f3);
		scholdoveraxisscroll1.getTransformForUpdate().setTranslation((boundingbox.minX + f8) - f4, boundingbox.minY, 0.0F);
		notifyOwnerChanged();
	}

	@Override
	protected void drawAt(BoundingBox boundingbox, float f, float f1)
	{
		SceneNode child = getChildAt(0);
		BoundingBox pickShape = child.getPickShape();
		float f2;
		float f3;
		if (pickShape == null)
		{
			f2 = 0.0F;
			f3 = 0.0F;
		}
		else
		{
			// The content is moved so that its pick-shape minimum sits at the box minimum plus the
			// offset (f, f1). With no pick shape it sits at the origin.
			f2 = f + (boundingbox.minX - pickShape.minX);
			f3 = f1 + (boundingbox.minY - pickShape.minY);
		}
		child.getTransformForUpdate().setTranslation(f2, f3, 0.0F);
		notifyOwnerChanged();
	}

	@Override
	public boolean acceptsElement(SceneNode scenenode)
	{
		// The node goes into the frame's slot 0, which is the slot findLayer reads. Then the tree
		// is invalidated and the layer is filtered through this group, and the call returns true
		// for any node.
		getChildAt(0).setChild(0, scenenode);
		invalidateTree();
		getLayer().applyFilter(this);
		return true;
	}

	@Override
	public final SceneNode findLayer()
	{
		return getChildAt(0).getChildAt(0);
	}

	@Override
	public boolean matchesAll(int i)
	{
		return true;
	}
}
