/*
 * Callbacks a RenderElement makes when it places, updates or detaches a placement for a caller.
 */
package com.dalravik.bank;

public interface PlacementListener {
    void onDetached(RenderElement renderElement, int i);

    void onPlaced(RenderElement renderElement, int i, float f, float f2, int i2);

    void onPlacedChecked(RenderElement renderElement, int i, int i2, float f, float f2, int i3, boolean z);
}
