/*
 * Android tracker that writes tracked data and event details to logcat under one tag, records the
 * stop time and saves its settings on stop, and reports debug mode from the app's manifest flag.
 */
package com.framework.android.tracking;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.app.engine.analytics.AppTracker;
import com.b.e.resource.ResourceBank;

/**
 * The app tracker on Android: events go to the device log, and the tracker's counters are saved
 * when the app stops.
 */
public class AppTrackerImpl extends AppTracker {
    private static final String TAG = "AppTracker";

    private final Activity activity;

    public AppTrackerImpl(ResourceBank service, Activity activity) {
        super(service);
        this.activity = activity;
    }

    @Override
    protected void onTrack(String data) {
        Log.i(TAG, data);
    }

    @Override
    public void onEventDetail(String category, String action, String label, int value) {
        // The parts are joined with slashes: ("ui", "tap", "play", 2) logs "ui/tap/play/2".
        Log.i(TAG, category + "/" + action + "/" + label + "/" + value);
    }

    @Override
    protected void onStop() {
        recordStopTime();
        saveSettings();
    }

    @Override
    public boolean isDebug() {
        // True when the app was built debuggable, read from its ApplicationInfo flags.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
