/*
 * AdSlot that also carries an array of sub-slots, stored as given and read by index from 0 to
 * getSlotCount() - 1.
 */
package com.b.e.mediation;

public class CompositeAdSlot extends AdSlot {
    private final AdSlot[] slots;

    public CompositeAdSlot(AdAdapter adAdapter, AdUnit adUnit, int i, int i2, int i3, AdSlot[] adSlots) {
        super(adAdapter, adUnit, i, i2, i3);
        this.slots = adSlots;
    }

    public final AdSlot getSlot(int i) {
        return this.slots[i];
    }

    public final int getSlotCount() {
        return this.slots.length;
    }
}
