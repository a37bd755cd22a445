/*
 * Gives platform code, such as RenderFactory, the Android activity that hosts the game.
 */
package com.framework.android.activity;

import android.app.Activity;

/**
 * Implemented by the running game on Android: gives the platform code the activity that hosts it.
 */
public interface ActivityHolder {
    Activity getActivity();
}
