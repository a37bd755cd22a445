/*
 * Layer that stores a background bitmap, while its slot, refresh, attach and detach hooks do
 * nothing. setSlot discards values and getSlot always returns null.
 */
package com.zaldarel.draw;

import com.b.e.view.Layer;
import com.b.e.view.TweenHost;

public class NullOverlay extends Layer {
    private final Bitmap2 background;

    public NullOverlay(TweenHost node, Bitmap2 bg) {
        super(node);
        this.background = bg;
    }

    @Override
    public void setSlot(int slotIndex, Object value) {
    }

    @Override
    public Object getSlot(int slotIndex) {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void detach() {
    }

    @Override
    protected void attach() {
    }
}
