package com.b.e.social;

public interface SocialFeature extends Activatable {
	/**
	 * Forwards the resume lifecycle call.
	 */
	void onResume();
}
