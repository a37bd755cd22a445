/*
 * Describes a request to open a screen: a target screen id, a flags11 value and option flags kept
 * in the FlagSet base, plus a ScreenConfig. The setupUrl argument is not stored as a field; it is
 * set through getEntryData, the same call addOption makes, so it becomes one of the options. The
 * two-argument (setupUrl, config) form targets screen id 1906, and copy() keeps the same config
 * object.
 */
package com.b.e.engine;

import com.app.bits.FlagSet;
import com.core.util.Copyable;

public class ScreenEvent extends FlagSet implements Copyable {

    private final int screenId;
    private final int flags11;
    private ScreenConfig config;

    public ScreenEvent(int screenId, int setupUrl) {
        this(screenId, setupUrl, new ScreenConfig());
    }

    public ScreenEvent(int screenId, int flags11, int setupUrl, ScreenConfig config) {
        super();

        this.screenId = screenId;
        this.flags11 = flags11;
        getEntryData(setupUrl);
        this.config = config;
    }

    public ScreenEvent(int screenId, int setupUrl, ScreenConfig config) {
        this(screenId, 0, setupUrl, config);
    }

    public ScreenEvent(int setupUrl, ScreenConfig config) {
        this(1906, setupUrl, config);
    }

    public ScreenEvent(ScreenEvent event) {
        super(event);
        screenId = event.screenId;
        flags11 = event.flags11;
        this.config = event.config;
    }

    public final int getScreenId() {
        return screenId;
    }

    public final int getFlags6() {
        return flags11;
    }

    public final ScreenConfig getConfig() {
        return config;
    }

    /**
     * Options are the request flags: 2 keeps the current screen underneath, 4 navigates back.
     */
    public final boolean hasOption(int option) {
        return getLoader(option);
    }

    public final void addOption(int option) {
        getEntryData(option);
    }

    public final void clearOption(int option) {
        findLoader(option);
    }

    @Override
    public Object copy() {
        return new ScreenEvent(this);
    }
}
