/*
 * Pairs an AudioSource with a start time and position. Playing means a source is set and its state
 * equals 2. clear releases the source, drops it and zeroes both numbers.
 */
package com.dalravik.bank;

class AudioSlot {
    public int startTime;
    public int position;
    public AudioSource source;

    public final boolean isPlaying() {
        AudioSource source = this.source;
        return source != null && source.getState() == 2;
    }

    public void clear() {
        AudioSource source = this.source;
        if (source != null) {
            source.release();
            this.source = null;
        }
        this.startTime = 0;
        this.position = 0;
    }
}
