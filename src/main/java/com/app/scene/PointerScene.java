/*
 * Draws pointer markers and two timing bars over the scene, with no background, opener or divider.
 * getDefaultChild creates one trigger child per NUM_POINTERS_MAX slot. Each event tick copies the
 * store's base bounds into a bounding box, redraws the bars from the engine's frame timings, hands
 * each active pointer to the next trigger and disables the rest.
 */
package com.app.scene;

import com.b.e.engine.BaseScene;
import com.b.e.engine.GameEngine;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.zaldarel.draw.PolygonSprite;
import com.b.e.scene.SceneNode;
import com.b.e.al.input.Pointer;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;
import com.b.e.scene2.TriggerAction;
import com.b.e.al.visitors.InputNode;

import java.util.Enumeration;

public class PointerScene extends SceneOverlayController
{

	private final Rect2D touchState = new Rect2D();
	private final BoundingBox touchRect = new BoundingBox();
	private PolygonSprite fillLine;
	private PolygonSprite edgeLine;
	private TriggerAction[] pointers;

	public PointerScene(SplashScene main,
		int type, int option, Style meta)
	{
		super(main, type, option, meta);
		resetOpener();
		clearDivider();
		clearBackground();

		setBits(3, 524480);
		setBits(3, 114692);
		setBits(2, 256);

		// The array is sized from the settings here but only filled in getDefaultChild, so that
		// must run before onEvent uses the slots.
		pointers = new TriggerAction[main.getContext().getRenderManager().getSettings().getIntValue("NUM_POINTERS_MAX")];
	}

	private void updateLines(BoundingBox touch)
	{
		// the timing lines are only drawn once their sprites exist
		if(fillLine == null)
		{
			return;
		}

		GameEngine state = getGameState();
		float range = state.getFrameIntervalMs();
		// Times are scaled so that one frame interval spans half the box width. For example, with
		// width 200, interval 16, update 4 and pause 8: half is 100, start is 25 and vx is 50. The
		// first bar then runs from minX to minX+25, and the second from there to minX+75.
		float entropy = touch.width() / 2;
		float start = state.getUpdateTimeMs() * entropy / range;
		float vx = entropy * state.getPauseDurationMs() / range;
		float vy = touch.minX;
		// Both bars share one y value, offset by 1% of the box height from maxY.
		float vz = touch.maxY - (touch.height() * .01F);
		fillLine.setColor(0, 0xFFFF0000);
		fillLine.setRect(vy, vz, vy + start, vz);

		vy += start;

		// The colour of the second bar depends on whether the current frame rate is exactly 30.
		edgeLine.setColor(0, state.getCurrentFrameRate() == 30 ? 0xFF00FF00 : 0xFFFFFF00);
		edgeLine.setRect(vy, vz, vx + vy, vz);

		// Both bars are hidden while the store has feature 16.
		boolean state2 = !getSceneStore().hasFeature(16);
		fillLine.setEnabled(state2);
		edgeLine.setEnabled(state2);
	}

	private void updatePointers(BoundingBox touch)
	{
		GameEngine state = getGameState();
		BaseScene controller = state.getGame();
		int index = 0;
		SceneBase2 layout = controller.currentNode().getCurrentWidget();

		// Pointers are only passed on when a current widget exists, the game has feature 8, and
		// the widget either has bit 2097152 in flag set 3 or lacks flag 1.
		if(layout != null && controller.hasFeature(8)
			&& (layout.testFlags(3, 2097152) || !layout.hasFlag(1)))
		{
			Enumeration cache = state.getRenderManager().pointers();
			// One timestamp is taken for the tick and shared by every pointer.
			long previous = System.currentTimeMillis();

			while(cache.hasMoreElements())
			{
				Pointer api = (Pointer) cache.nextElement();

				if(api.isActive())
				{
					pointers[index++].onTick(api, previous, touch);
				}
			}
		}

		// The remaining slots are disabled. For example, with 2 active pointers and 5 slots, slots
		// 2 to 4 are turned off.
		while(index < pointers.length)
		{
			pointers[index++].setEnabled(false);
		}
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase game = getGameContext();
		int count = pointers.length;
		SceneNode root = game.createNodeFor(count + 2, true);
		root.setBits(2, 64);

		for(int i = 0; i < count; ++i)
		{
			TriggerAction sub = (TriggerAction) game.createTyped(511);
			pointers[i] = sub;
			root.addChild(sub);
		}

		return root;
	}

	@Override
	protected void applyClip(BoundingBox bbox)
	{
		super.applyClip(bbox);
		// The bars are also redrawn with the clip box whenever a clip is applied, not only on
		// event ticks.
		updateLines(bbox);
	}

	@Override
	public InputNode getFirstLayer()
	{
		// Returning null gives this overlay no input layer of its own.
		return null;
	}

	@Override
	protected void onEvent(int millis)
	{
		super.onEvent(millis);
		getSceneStore().copyBaseBounds(touchState);
		touchRect.setFromViewport(touchState);

		updateLines(touchRect);
		updatePointers(touchRect);
	}
}
