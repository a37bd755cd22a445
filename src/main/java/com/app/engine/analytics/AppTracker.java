package com.app.engine.analytics;

import com.b.e.io.Storable;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceUtil;
import com.b.e.aa.uri.UriUtils;
import com.core.util.Disposable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class AppTracker implements Storable, Disposable  {
    /**
     * One shared record name, so every tracker instance reads and writes the same stored data.
     */
    protected static final String     TRACKER_NAME    = UriUtils.resolvePath("dpsf", "analytics", null);

    /** Name of the app. */
    protected String appName        = null;
    /** Version of the app. */
    protected String appVersion    = null;
    /** Current number of pending analytics events. */
    private int           eventCount   = 0;
    /** Limit of events above which the tracker counts as over its limit. */
    private int            maxEvents    = 32;

    /**
     * The settings bank holds the persisted tracker data; loadSettings and saveSettings both use
     * it.
     */
    private final ResourceBank      settings;
    protected final String           prefix;
    protected final PropertyBag      store;

    public AppTracker(ResourceBank settings) {
        this.settings     = settings;
        // The prefix is always null in this class, so track and trackEvent pass names through
        // unchanged.
        this.prefix       = null;
        
        this.store   = new PropertyBag(4);

        // Read the source file:
        loadSettings();

        // Update the data:
        final String runNumProp = "AppRunNumber";
        // A missing run number marks the first run. It starts at 0 and records the first start
        // time once; later runs add 1.
        if (store.lookup(runNumProp) == null) {
            store.putInt(runNumProp, 0);
            store.putLong("AppStartTimeFirst", System.currentTimeMillis());
        } else {
            store.putInt(runNumProp, store.getIntValue(runNumProp) + 1);
        }

        // Save the updated data:
        saveSettings();
    }

    @Override
	public final void dispose() {
        // A reset before saving clears pending events, unless canReset refuses.
        if (hasActiveEvents()) resetCount();
        recordStopTime();
        saveSettings();
    }

    // =========================================================================
    // Runtime operations
    // =========================================================================

    /** Calls {@link #onStart()}. */
    public final void flush() {
        onStart();
    }

    @Override
	public void readFrom(DataInput in) throws IOException {
        store.readFrom(in);
    }

    @Override
	public void writeTo(DataOutput out) throws IOException {
        store.writeTo(out);
    }

    // =========================================================================
    // Service operations
    // =========================================================================
    
    /**
     * Abstract operation for tracking analytics data. 
     * 
     * @param data The data to track.
     */
    protected void onTrack(String data) {}

    /** Sets the name and version of app the tracker is working on. */
    public void setAppInfo(String appName, String appVersion) {
        this.appName        = appName;
        this.appVersion     = appVersion;
    }

    /** Abstract operation for reporting a summary event.
     * 
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public void onEventDetail(String category, String action, String label, int value) { }

    /** Hook called by {@link #flush()}. */
    protected void onStart() { }

	public final void track(String data) {        
        onTrack((prefix != null) ? prefix + data : data);
        // Counts every event, even when onTrack does nothing.
        eventCount++;
    }

    public void trackEvent(String category, String action, String label, int value) {
        onEventDetail((prefix != null) ? prefix + "." + category : category, action, label, value);
        eventCount++;
    }

	public final void start() {
        onStarted();

        // Fire off an app start event:
        trackEvent("App", "START", "" + store.getIntValue("AppRunNumber"), 0);
    }

    /** Hook called by {@link #start()} before the start event is tracked. */
    protected void onStarted() { }

	public final void stop() {
        onStop();
    }

    /** Hook called by {@link #stop()}. */
    protected void onStop() { }

    // =========================================================================
    // Data operations
    // =========================================================================

    /** Records the time that an application was closed. */
    protected void recordStopTime() {
        store.putLong("AppStopTimeLast", System.currentTimeMillis());
    }

    /** Checks if this tracker service stockpiled analytics content. */
    public boolean hasActiveEvents() {
        return (eventCount > 0);
    }

    /** Test if this tracker has generated more events than its limit. */
    public boolean isOverLimit() {
        // Strictly greater, so exactly 32 events is not over the limit.
        return (eventCount > maxEvents);
    }

    /**
     * Resets this tracking service's event count, if permitted.
     * @see #canReset()
     */
    public final void resetCount() {
        if (canReset()) eventCount = 0;
    }

    /**
     * Concrete handler called when the tracker is reset.
     * Subclasses can use this to perform custom operations.
     * The default behavior is to permit the reset.
     * @return true if the tracker can be cleared.
     */
    protected boolean canReset () {
        return true;
    }

    /**
     * Loads data from the cached settings file.
     */
    public boolean loadSettings() {
        return ResourceUtil.readRecordFromBank(this, settings, TRACKER_NAME, 11, 0, null);
    }

    /**
     * Saves data to the cached settings file.
     */
    public boolean saveSettings() {
        return ResourceUtil.writeRecordToBank(this, settings, TRACKER_NAME, 11, 0, null);
    }
    
    public final PropertyBag getStore() {
        return store;
    }

    public boolean isDebug() {
        return false;
    }

}
