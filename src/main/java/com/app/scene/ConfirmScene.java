/*
 * Base for confirmation overlays that get an integer answer from the scene overlay. Slot 0 gets
 * -2, and slot 1 gets a scene id shared by every subclass. The placement latch is updated on setup
 * and on leave. While the latch is unattached, each event tick with positive millis asks the
 * overlay for a state, and result takes the buffer's value once the latch attaches. Until then,
 * getResult returns the index given to the constructor.
 */
package com.app.scene;

import com.b.e.resource.ResourceBank;
import com.dalravik.bank.PlacementHandle;
import com.b.e.scene2.Style;

public abstract class ConfirmScene extends SceneOverlayController
{

	protected static final int ACTION_FLAG = nextSceneId();
	private int result;
	private boolean returnFlag;
	private int[] resultBuffer;
	private final PlacementHandle resultLatch;

	public ConfirmScene(SplashScene main,
		int type, int option, Style meta, int index)
	{
		super(main, type, option, meta);
		resultLatch = new PlacementHandle();
		resultBuffer = new int[1];
		result = index;
		setSlotValue(0, -2);
		setSlotValue(1, ACTION_FLAG);
	}

	@Override
	public void onLeave()
	{
		super.onLeave();
		resultLatch.update();
		clearSlot(1);
	}

	public void showMessage(String message, boolean visible)
	{
		// The flag is only passed on at the next polling tick in onEvent.
		returnFlag = visible;
		getSceneOverlay().createNamedBinding(1, 0, message);
	}

	@Override
	public void setup(ResourceBank resources)
	{
		super.setup(resources);
		resultLatch.update();
	}

	@Override
	protected void onEvent(int millis)
	{
		super.onEvent(millis);

		if(!getSceneController().hasPendingEvent() && !isStoppedOrIdle() && millis > 0 && !resultLatch.isAttached())
		{
			getSceneOverlay().applyStateListened(0, 0, 2, returnFlag, resultBuffer, resultLatch);

			if(resultLatch.isAttached())
			{
				result = resultBuffer[0];
			}
		}
	}

	public final int getResult()
	{
		return result;
	}

	@Override
	public void onEnter()
	{
		super.onEnter();

		// When bit 262144 of flag set 3 is set, entering jumps straight to the stored scene event.
		if(testFlags(3, 262144))
		{
			getSceneController().setLayer(getSceneData());
		}
	}
}
