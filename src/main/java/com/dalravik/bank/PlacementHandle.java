/*
 * Tracks one placement made by a RenderElement. onPlacedChecked records the owner, the handle and
 * the priority the element reports, while onDetached and reset set them back to no owner, handle 0
 * and priority 2. Callers poll isAttached or isAttachedAndUsable, and update detaches the
 * placement through the owner's detachElement.
 */
package com.dalravik.bank;

public class PlacementHandle implements PlacementListener {
    private RenderElement owner;
    private int handle = 0;
    private short priority = 2;

    public PlacementHandle() {
        reset();
    }

    protected void reset() {
        setHandle(0);
        this.owner = null;
        this.priority = 2;
    }

    protected void setHandle(int i) {
        this.handle = i;
    }

    @Override
    public void onPlaced(RenderElement renderElement, int i, float f, float f2, int i2) {
    }

    @Override
    public void onPlacedChecked(RenderElement renderElement, int i, int i2, float f, float f2, int i3, boolean z) {
        this.owner = renderElement;
        setHandle(i);
        this.priority = (short) i3;
    }

    @Override
    public void onDetached(RenderElement renderElement, int i) {
        reset();
    }

    public void update() {
        if (isAttached()) {
            reattach();
        }
    }

    /**
     * With RenderTable as owner, detachElement calls onDetached on this object first, so reset
     * clears owner and handle before the returned 0 is stored. update does this only while
     * isAttached holds.
     */
    public void reattach() {
        int i = this.handle;
        if (i != 0) {
            this.handle = this.owner.detachElement(i, this);
        }
    }

    public final boolean isAttached() {
        RenderElement renderElement = this.owner;
        if (renderElement == null || !renderElement.isActive2()) {
            return RenderElement.isValid(this.handle);
        }
        reset();
        return false;
    }

    public final boolean isAttachedAndUsable() {
        return isAttached() && RenderElement.isUsable(this.handle);
    }

    public final int getPriority() {
        return this.priority;
    }

    public final int getHandle() {
        return this.handle;
    }
}
