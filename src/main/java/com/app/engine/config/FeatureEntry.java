package com.app.engine.config;

/**
 * One feature of the remote config: whether it is switched off, and the level number past which
 * it applies.
 */
public class FeatureEntry {
    private final boolean disabled;
    private final int threshold;

    public FeatureEntry(boolean disabled, int threshold) {
        this.disabled = disabled;
        this.threshold = threshold;
    }

    public final boolean isDisabled() {
        return disabled;
    }

    public final int getThreshold() {
        return threshold;
    }
}
