package com.b.e.social;

/*
 * Receives events queued by the social manager.
 */
public interface ButtonEventListener {
	/**
	 * Called once for each event as the manager's pool flushes.
	 */
	void onButtonEvent(ButtonEvent ev);
}
