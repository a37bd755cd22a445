/*
 * Audio entity of kind 1400 tied to a RenderState, which it retains in the constructor and
 * releases in onRelease. It keeps a left and right volume pair and a state number that starts at
 * 0: markDone sets 1, stop and setPaused set 2, play sets 3 and release sets 4. index chooses
 * which mixer volume currentVolume reads.
 */
package com.dalravik.bank;

import com.util.array.ObjectList;
import com.app.entity.Entity;

public abstract class AudioSource extends Entity {
    protected boolean paused;
    float volumeLeft;
    float volumeRight;
    private int index = 0;
    protected int state = 0;
    protected RenderState slotRef;

    public AudioSource(AudioManager2 audioManager2, int i, RenderState renderState) {
        super(audioManager2, 1400, i);
        this.slotRef = renderState;
        renderState.retain();
    }

    /**
     * Matches by identity on slotRef and skips null entries. It returns the first match or -1.
     */
    public static int indexOf(ObjectList objectList, RenderState renderState) {
        int size = objectList.size();
        for (int i = 0; i < size; i += 1) {
            AudioSource audioSource = (AudioSource) objectList.get(i);
            if (!(audioSource == null || audioSource.slotRef != renderState)) {
                return i;
            }
        }
        return -1;
    }

    public void setVolume(float f, float f2) {
        this.volumeLeft = f;
        this.volumeRight = f2;
    }

    public void setPaused(boolean z) {
        // The state becomes 2 whether pausing or resuming. Only the flag tells the two apart.
        this.paused = z;
        setState(2);
    }

    public void play() {
        setState(3);
    }

    public void stop() {
        setState(2);
    }

    protected final void setState(int i) {
        this.state = i;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void release() {
        setState(4);
    }

    protected final RenderState getSlotRef() {
        return this.slotRef;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The reference is cleared after release, so slotRef is null from then on.
        this.slotRef.releaseRef();
        this.slotRef = null;
    }

    public int getState() {
        return this.state;
    }

    public void markDone() {
        this.state = 1;
    }

    protected final float currentVolume() {
        // Reads the mixer's active bank, so it gives 0 while muted. The index must be 0 or 1,
        // since the bank holds two values.
        return ((AudioManager2) getShape()).mixer.volumes[this.index];
    }

    final void applyVolume() {
        // Sends the stored pair back through setVolume, so an override applies it again.
        setVolume(this.volumeLeft, this.volumeRight);
    }
}
