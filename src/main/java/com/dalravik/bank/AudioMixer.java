/*
 * Holds four playback slots and two channel volumes, and pushes each volume change to the slots
 * bound to that channel and, for channel 0, to registered listeners. Construction links the mixer
 * to its AudioManager2, sets both volumes to 1 and fills default settings through defineSettings.
 * Because defineSettings is called from the constructor, an override runs before the subclass's
 * own fields are set. volumes points at either the stored levels or a zeroed pair, so muting keeps
 * the stored levels. setSlot disposes any element it replaces and keeps channelCount equal to the
 * number of filled slots.
 */
package com.dalravik.bank;

import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;
import com.b.e.props.PropertyBag;
import com.core.util.Disposable;
import com.core.util.IntTarget;

public class AudioMixer implements Disposable, IntTarget {
    /**
     * Changed only in setSlot: incremented for a newly stored element and decremented for a
     * replaced one.
     */
    private int channelCount;
    protected final PropertyBag settings;
    private final float[] volumeValues;
    /**
     * Never written after construction, so it stays all zero and serves as the muted bank.
     */
    private final float[] zeroVolumes;
    /**
     * Points at volumeValues or zeroVolumes. AudioSource.currentVolume reads through it, so it
     * sees the mute.
     */
    protected float[] volumes;
    private RenderElement[] slots;
    private ObjectList listeners;
    private final AudioManager2 owner;

    protected AudioMixer(AudioManager2 audioManager2) {
        this.settings = new PropertyBag(8);
        this.volumeValues = new float[2];
        this.zeroVolumes = new float[2];
        this.volumes = this.volumeValues;
        this.slots = new RenderElement[4];
        this.listeners = new ObjectList(2, 4);
        this.owner = audioManager2;
        this.owner.setMixer(this);
        float[] fArr = this.volumes;
        // volumes is still volumeValues here, so this sets both stored levels to 1.
        PrimitiveArrays.fillFloats(fArr, 1.0f, 0, fArr.length);
        defineSettings(this.settings);
    }

    private void notifyVolume(int i) {
        // Reads the active bank, so while muted this reports 0 even after setVolume. Slots are
        // matched by the element's getSlot value, not by their array position.
        float f = this.volumes[i];
        int i2 = 0;
        while (i2 < this.slots.length) {
            RenderElement element = this.slots[i2];
            if (element != null && element.getSlot() == i) {
                element.onVolumeChanged(f);
            }
            i2 += 1;
        }
        // Channel 0 is also reported to the registered listeners
        if (i == 0) {
            int size = this.listeners.size();
            for (int i3 = 0; i3 < size; i3 += 1) {
                ((VolumeListener) this.listeners.get(i3)).onVolumeChanged(f);
            }
        }
    }

    @Override
    public void dispose() {
        // Slot elements are disposed before the reset hook, and the owning manager is disposed
        // last.
        clearSlots();
        reset();
        this.owner.dispose();
    }

    protected void reset() {
    }

    public void setVolume(int i, float f) {
        // Writes the stored level, not the active bank. While muted, the change is kept but
        // listeners are told 0.
        this.volumeValues[i] = f;
        notifyVolume(i);
    }

    public void setSlot(int i, RenderElement renderElement) {
        // Storing the element already in the slot does nothing, so it is not disposed. A replaced
        // element is disposed before the new one is stored.
        if (renderElement != this.slots[i]) {
            if (this.slots[i] != null) {
                this.slots[i].dispose();
                this.channelCount--;
            }
            this.slots[i] = renderElement;
            if (renderElement != null) {
                this.channelCount++;
            }
        }
    }

    public void addListener(VolumeListener volumeListener) {
        // Adding a listener twice has no effect, so it is notified once per change.
        if (!this.listeners.contains(volumeListener)) {
            this.listeners.add(volumeListener);
        }
    }

    protected void defineSettings(PropertyBag propertyBag) {
        // Audio starts switched off, so openStream returns null unless a subclass turns
        // supportAudio on.
        propertyBag.putBoolean("supportAudio", false);
        propertyBag.putBoolean("supportAudioVolume", false);
        propertyBag.putInt("numAudioBankStreamsDefault", 16);
    }

    @Override
    public void onValue(int i) {
    }

    public final RenderElement getSlot(int i) {
        return this.slots[i];
    }

    protected void onReset() {
    }

    public void removeListener(VolumeListener volumeListener) {
        // Removing a listener that was never added is ignored.
        if (this.listeners.contains(volumeListener)) {
            this.listeners.remove(volumeListener);
        }
    }

    protected void setVolumeBank(boolean z) {
        if (z) {
            this.volumes = this.volumeValues;
        } else {
            this.volumes = this.zeroVolumes;
        }
        // Both channels are notified so elements and listeners see the switch between banks.
        for (int i = 0; i < 2; i += 1) {
            notifyVolume(i);
        }
    }

    protected void onPause() {
    }

    public final void playSlot(int i) {
        RenderElement renderElement = this.slots[i];
        // Only an active element is started and then shown.
        if (renderElement != null && renderElement != null && renderElement.isActive()) {
            renderElement.start();
            renderElement.setVisible(true);
        }
    }

    public final void stopSlot(int i) {
        RenderElement renderElement = this.slots[i];
        // Only a started element is handled. It is hidden first, then stopped.
        if (renderElement != null && renderElement.isStarted()) {
            if (renderElement.isVisible()) {
                renderElement.setVisible(false);
            }
            renderElement.stop();
        }
    }

    /**
     * Stops and hides every slot, as while a screen is paused.
     */
    public final void stopAll() {
        for (int i = 0; i < this.slots.length; i += 1) {
            stopSlot(i);
        }
    }

    /**
     * Plays every slot again whose element is still active.
     */
    public final void resumeSlots() {
        for (int i = 0; i < this.slots.length; i += 1) {
            playSlot(i);
        }
    }

    public final void update() {
        onUpdate();
    }

    protected void onUpdate() {
    }

    public final void refresh() {
        onRefresh();
    }

    protected void onRefresh() {
    }

    public final void resume() {
        onReset();
    }

    public final void pause() {
        onPause();
    }

    public final AudioManager2 getOwner() {
        return this.owner;
    }

    public final PropertyBag getSettings() {
        return this.settings;
    }

    public void onStart() {
    }

    /**
     * Goes through setSlot, so each element is disposed and channelCount ends at 0.
     */
    public final void clearSlots() {
        for (int i = 0; i < this.slots.length; i += 1) {
            if (this.slots[i] != null) {
                setSlot(i, null);
            }
        }
    }

    public final int getActiveCount() {
        return this.channelCount;
    }

    public final void releaseSlots() {
        for (int i = 0; i < this.slots.length; i += 1) {
            // Activates only inactive elements and does not start them.
            if (!(this.slots[i] == null || this.slots[i].isActive())) {
                this.slots[i].activate();
            }
        }
    }

    public final void startAll() {
        for (int i = 0; i < this.slots.length; i += 1) {
            if (this.slots[i] != null) {
                this.slots[i].start();
            }
        }
    }

    public final void stopInvisibleSlots() {
        for (int i = 0; i < this.slots.length; i += 1) {
            RenderElement renderElement = this.slots[i];
            // Stops started elements that are hidden and leaves visible ones playing.
            if (renderElement != null && renderElement.isStarted() && !renderElement.isVisible()) {
                renderElement.stop();
            }
        }
    }

    public final boolean isAnyPlaying() {
        for (int i = 0; i < this.slots.length; i += 1) {
            if (this.slots[i] != null && this.slots[i].isStarted()) {
                return true;
            }
        }
        return false;
    }
}
