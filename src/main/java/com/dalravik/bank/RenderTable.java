/*
 * Manages a fixed pool of playback slots that are filled from a growing list of audio sources.
 * findHandle loads a RenderState, creates or reuses a source and returns its index.
 * placeElementChecked puts that source in a slot and takes a new handle from a counter, storing it
 * as the slot's startTime and reporting it to the listener. placeElement and detachElement then
 * find the slot by that handle. start, stop, onVolumeChanged, reset, activate and onRelease sweep
 * the slots or sources to pass lifecycle changes on.
 */
package com.dalravik.bank;

import com.b.e.resource.ResourceBank;
import com.util.array.ObjectList;

public class RenderTable extends RenderElement {
    /**
     * One AudioSlot per unit of capacity, all created up front; the array never grows, so
     * placements compete for these slots.
     */
    private AudioSlot[] elements;
    /**
     * AudioSource list indexed by the values findHandle returns; placeElementChecked and getValue
     * look sources up by that index.
     */
    private ObjectList handles;
    /**
     * Next placement handle. It starts at 1 so that issued handles are nonzero, which
     * RenderElement.isValid requires.
     */
    private int nextHandle = 1;
    private ResourceBank resources;

    public RenderTable(AudioManager2 audioManager, ResourceBank resourceBank, int i) {
        super(audioManager, 0, resourceBank, i);
        this.resources = resourceBank;
        this.elements = new AudioSlot[i];
        for (int i2 = 0; i2 < i; i2++) {
            this.elements[i2] = new AudioSlot();
        }
        this.handles = new ObjectList(i, i);
    }

    /**
     * Linear search for the slot whose startTime equals a handle issued by placeElementChecked;
     * returns null when none matches.
     */
    private AudioSlot findByHandle(int i) {
        int i2 = 0;
        while (true) {
            AudioSlot[] audioSlotArr = this.elements;
            if (i2 >= audioSlotArr.length) {
                return null;
            }
            AudioSlot audioSlot = audioSlotArr[i2];
            if (audioSlot.startTime == i) {
                return audioSlot;
            }
            i2++;
        }
    }

    /**
     * Matches by identity, so a source already sitting in a slot is reused rather than placed
     * twice.
     */
    private AudioSlot findByRef(AudioSource audioSource) {
        AudioSlot[] audioSlotArr;
        int i = 0;
        while (true) {
            audioSlotArr = this.elements;
            if (i >= audioSlotArr.length) {
                return null;
            }
            AudioSlot audioSlot = audioSlotArr[i];
            if (audioSlot.source == audioSource) {
                return audioSlot;
            }
            i++;
        }
    }

    @Override
    public final int placeElement(int i, float f, float f2, int i2, PlacementListener placementListener) {
        // An unknown handle reports onDetached, so a PlacementHandle listener resets itself, and
        // the method returns 0.
        AudioSlot findByHandle = findByHandle(i);
        if (findByHandle == null) {
            if (placementListener != null) {
                placementListener.onDetached(this, i);
            }
            return 0;
        }
        findByHandle.source.setVolume(f, f2);
        findByHandle.position = i2;
        if (placementListener != null) {
            placementListener.onPlaced(this, i, f, f2, i2);
        }
        return i;
    }

    @Override
    public final int placeElementChecked(int i, float f, float f2, int i2, boolean z, PlacementListener placementListener) {
        int i3;
        boolean z2 = false;
        // Index -1 is the failure value from findHandle. A silent mixer slot skips placement
        // unless flag 16 is set.
        if (i == -1 || (getLevel() == 0.0f && !hasAnyFlag(16))) {
            return 0;
        }
        AudioSource source = (AudioSource) this.handles.get(i);
        AudioSlot findByRef = findByRef(source);
        if (findByRef == null) {
            // Take the first idle slot, otherwise the first slot whose priority does not exceed i2.
            int i4 = 0;
            while (true) {
                AudioSlot[] audioSlotArr = this.elements;
                if (i4 >= audioSlotArr.length) {
                    break;
                }
                AudioSlot audioSlot2 = audioSlotArr[i4];
                if (audioSlot2.source == null || !audioSlot2.isPlaying()) {
                    findByRef = audioSlot2;
                    break;
                } else {
                    i4++;
                }
            }
            if (findByRef == null) {
                for (int i5 = 0; i5 < this.elements.length; i5++) {
                    AudioSlot audioSlot3 = this.elements[i5];
                    if (audioSlot3.position <= i2 && (findByRef == null || (audioSlot3.position < findByRef.position || (audioSlot3.position == findByRef.position && audioSlot3.startTime < findByRef.startTime)))) {
                        findByRef = audioSlot3;
                        break;
                    }
                }
            }
        }
        // Reached when every slot is busy and each one holds a position above i2.
        if (findByRef == null) {
            return 0;
        }
        AudioSource audioSource = findByRef.source;
        // Picks the new handle. A slot already holding this source that is paused, and asked to
        // stay paused, gets a new handle only when f exceeds the current volumeLeft, and then
        // setPaused is not called; otherwise the result is 0 and nothing changes. Every other case
        // takes the next counter value and sets paused to z.
        if (audioSource != null) {
            if (audioSource == source) {
                if (z && source.paused) {
                    if (f > source.volumeLeft) {
                        i3 = this.nextHandle;
                        this.nextHandle = i3 + 1;
                    } else {
                        z2 = true;
                        i3 = 0;
                    }
                } else {
                    i3 = this.nextHandle;
                    this.nextHandle = i3 + 1;
                    z2 = true;
                }
            } else {
                // A different source in the slot is released first only if it is in state 2.
                if (audioSource.getState() == 2) {
                    audioSource.release();
                }
                i3 = this.nextHandle;
                this.nextHandle = i3 + 1;
                z2 = true;
            }
        } else {
            i3 = this.nextHandle;
            this.nextHandle = i3 + 1;
            z2 = true;
        }
        // Example: with nextHandle at 1, a first placement stores startTime 1 and position i2 in
        // the slot, returns 1 and leaves nextHandle at 2.
        if (i3 != 0) {
            source.setVolume(f, f2);
            if (z2) {
                source.setPaused(z);
            }
            findByRef.source = source;
            findByRef.position = i2;
            findByRef.startTime = i3;
            if (placementListener != null) {
                // The listener receives the new handle first and the source index second.
                // PlacementHandle keeps the handle and stores i2 as its priority.
                placementListener.onPlacedChecked(this, i3, i, f, f2, i2, z);
            }
        }
        return i3;
    }

    @Override
    public int detachElement(int i, PlacementListener placementListener) {
        // Always returns 0, and notifies the listener even when the handle matched no slot.
        AudioSlot findByHandle = findByHandle(i);
        if (findByHandle != null) {
            findByHandle.clear();
        }
        if (placementListener != null) {
            placementListener.onDetached(this, i);
        }
        return 0;
    }

    @Override
    public int findHandle(String str) {
        RenderState renderState = (RenderState) this.resources.loadResourceData(str, 10, 1);
        if (renderState == null) {
            return -1;
        }
        // Returns the existing index when AudioSource.indexOf finds one for this state.
        int indexOf = AudioSource.indexOf(this.handles, renderState);
        if (indexOf != -1) {
            return indexOf;
        }
        AudioSource createSource = getOwner().createSource(renderState);
        if (createSource == null) {
            return -1;
        }
        // The new source gets this element's slot number through setIndex.
        createSource.setIndex(getSlot());
        int index = this.handles.size();
        this.handles.add(createSource);
        // After appending, the element is marked inactive and its handle is set to the source
        // count. Example: with two sources already present, the new one returns index 2 and the
        // handle becomes 3.
        deactivate();
        setHandle(this.handles.size());
        return index;
    }

    @Override
    public void onVolumeChanged(float f) {
        super.onVolumeChanged(f);
        int i = 0;
        while (true) {
            AudioSlot[] audioSlotArr = this.elements;
            if (i < audioSlotArr.length) {
                AudioSource audioSource = audioSlotArr[i].source;
                if (audioSource != null) {
                    audioSource.applyVolume();
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public void start() {
        super.start();
        int i = 0;
        while (true) {
            AudioSlot[] audioSlotArr = this.elements;
            if (i < audioSlotArr.length) {
                AudioSource audioSource = audioSlotArr[i].source;
                // Only sources in state 2 are played.
                if (audioSource != null && audioSource.getState() == 2) {
                    audioSource.play();
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public final int getValue(int i) {
        AudioSource audioSource = (AudioSource) this.handles.get(i);
        if (audioSource == null) {
            return Integer.MIN_VALUE;
        }
        // Integer.MIN_VALUE marks a missing source. Otherwise the method returns the ref count of
        // the source's RenderState.
        return audioSource.getSlotRef().getRefCount();
    }

    @Override
    public void stop() {
        super.stop();
        int i = 0;
        while (true) {
            AudioSlot[] audioSlotArr = this.elements;
            if (i < audioSlotArr.length) {
                AudioSource audioSource = audioSlotArr[i].source;
                if (audioSource != null && audioSource.getState() == 3) {
                    audioSource.stop();
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        int i = 0;
        while (true) {
            AudioSlot[] audioSlotArr = this.elements;
            if (i < audioSlotArr.length) {
                audioSlotArr[i].clear();
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    protected void onRelease() {
        // super.onRelease runs reset first, so every slot is cleared before any source is
        // disposed. Flag 32 selects unloading by resource index; otherwise each state goes back
        // through releaseObject.
        super.onRelease();
        int size = this.handles.size();
        for (int i = 0; i < size; i++) {
            AudioSource audioSource = (AudioSource) this.handles.get(i);
            if (audioSource != null) {
                RenderState slotRef = audioSource.getSlotRef();
                audioSource.dispose();
                if (hasAnyFlag(32)) {
                    int indexOf = this.resources.indexOf(slotRef);
                    if (indexOf != -1) {
                        this.resources.unloadAll(indexOf);
                    }
                } else {
                    this.resources.releaseObject(slotRef, true);
                }
            }
        }
    }

    @Override
    public void activate() {
        super.activate();
        int size = this.handles.size();
        for (int i = 0; i < size; i++) {
            AudioSource audioSource = (AudioSource) this.handles.get(i);
            // Sources in state 0 are marked done once the element becomes active.
            if (audioSource != null && audioSource.getState() == 0) {
                audioSource.markDone();
            }
        }
    }
}
