/*
 * Accumulates frame times one track call at a time: every frame adds to the total, frames with a
 * transient widget also add to transientMs, and the longest of the others is kept.
 */
package com.b.e.engine;

/**
 * Running frame-time figures of the game screen. AppScreen reports each update after its first
 * with the frame time in ms, whether a transient widget is showing, and its update count.
 */
public class FrameTracker {
    private int updates;
    private long totalMs;
    /** Part of totalMs spent while a transient widget was showing. */
    private long transientMs;
    /** Longest frame reported while no transient widget was showing. */
    private int longestMs;

    public void track(int frameMs, boolean transientWidget, int updateCount) {
        // Overwritten rather than summed, because the caller passes its own running update count.
        this.updates = updateCount;
        this.totalMs += frameMs;
        if (transientWidget) {
            this.transientMs += frameMs;
        } else if (frameMs > this.longestMs) {
            this.longestMs = frameMs;
        }
    }
}
