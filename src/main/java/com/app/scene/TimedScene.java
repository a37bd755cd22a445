/*
 * Gives an overlay scene a timed exit. On each event, once the scene is running, it hands its
 * scene data to the controller's setLayer when two conditions hold. The controller must have no
 * pending event, and isConditionMet must pass. That check needs idleness if waitForInput is set,
 * then either the complete flag or enough time on the chosen timer.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenEvent;
import com.app.pool.Poolable;
import com.b.e.scene2.Style;

public abstract class TimedScene extends SceneOverlayController {
	private boolean complete;
	private boolean waitForInput;
	private final int timerType;
	private final int threshold;
	
	public TimedScene(SplashScene parent, int type, int style, Style data, int timerType, int threshold) {
		super(parent, type, style, data);
		this.timerType = timerType;
		this.threshold = threshold;
		this.setBackgroundType(0);
		this.setLanguage("SceneTimed");
	}
	
	@Override
	public void setSequence(Poolable listener) {
		super.setSequence(listener);
	}
	
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	public void setWaitForInput(boolean waitForInput) {
		this.waitForInput = waitForInput;
	}
	
	@Override
	public void onEvent(int eventId) {
		super.onEvent(eventId);
		if(!this.isStoppedOrIdle()) {
			AppScreen screen = this.getSceneController();
			if(screen != null && !screen.hasPendingEvent() && this.isConditionMet()) {
				ScreenEvent event = this.getSceneData();
				screen.setLayer(event);
			}
		}
	}
	
	/**
	 * A timer type of 0 reads getElapsed2; any other value reads getElapsedTime.
	 */
	public int timeOf(int which) {
		int time = which == 0 ? this.getElapsed2() : this.getElapsedTime();
		return time;
	}
	
	protected boolean isConditionMet() {
		boolean met = true;
		if(this.waitForInput) {
			met = this.isIdle();
		}

		// complete skips the time check but not the input wait. For example, with a threshold of
		// 3000, a time of 2500 fails unless complete is set.
		if(met && !this.complete && this.timeOf(this.timerType) < this.threshold) {
			met = false;
		}

		return met;
	}
}
