/*
 * Abstract base for an entity that makes placements from an integer index. Subclasses implement
 * placing, detaching, handle lookup and a per-index value, while this class keeps started,
 * visible, active, slot and level fields. The static handle helpers treat 0 as no handle, and -1
 * as a handle that is valid but not usable.
 */
package com.dalravik.bank;

import com.app.entity.Entity;
import com.b.e.resource.ResourceBank;

public abstract class RenderElement extends Entity implements VolumeListener {
    private boolean active;
    private int handle;
    private int slot = 0;
    /**
     * Level the element plays at, as the scene layer asked for it.
     */
    private int level;
    private boolean started;
    private boolean visible;

    protected RenderElement(AudioManager2 audioManager, int i, ResourceBank resourceBank, int i2) {
        super(audioManager, 1401, i);
    }

    public static boolean isValid(int i) {
        return i != 0;
    }

    /**
     * Example: isValid(-1) is true but isUsable(-1) is false; RenderTable.findHandle returns -1
     * when loading or creating a source fails.
     */
    public static boolean isUsable(int i) {
        return (i == 0 || i == -1) ? false : true;
    }

    public abstract int detachElement(int i, PlacementListener listener);

    public abstract int findHandle(String str);

    public abstract int getValue(int i);

    public abstract int placeElement(int i, float f, float f2, int i2, PlacementListener listener);

    public abstract int placeElementChecked(int i, float f, float f2, int i2, boolean z, PlacementListener listener);

    @Override
    public void onVolumeChanged(float f) {
    }

    public void setVisible(boolean z) {
        this.visible = z;
    }

    public void start() {
        this.started = true;
    }

    public void stop() {
        this.started = false;
    }

    protected void setHandle(int i) {
        this.handle = i;
    }

    public void reset() {
    }

    public final int getSetting() {
        return this.level;
    }

    public void setLevel(int i) {
        this.level = i;
    }

    public final int getSlot() {
        return this.slot;
    }

    public void setSlot(int i) {
        this.slot = i;
    }

    protected final AudioManager2 getOwner() {
        return (AudioManager2) getShape();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        reset();
    }

    public final int getHandle() {
        return this.handle;
    }

    protected void deactivate() {
        this.active = false;
    }

    public void activate() {
        this.active = true;
    }

    public final boolean isStarted() {
        return this.started;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Reads the mixer volume at this element's slot, not the level field. RenderTable refuses
     * checked placements while this value is 0.
     */
    protected final float getLevel() {
        return ((AudioManager2) getShape()).mixer.volumes[this.slot];
    }

    public final boolean isActive() {
        return this.active;
    }
}
