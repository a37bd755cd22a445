/*
 * Ad slot that adds up elapsed milliseconds while an owning tile is set, and offers the root tag
 * names as its option labels.
 */
package com.game.framework.mediation.basic;

import com.b.e.mediation.AdSlot;
import com.zaldarel.draw.AnimatedTile;
import com.b.e.xmlobject.XmlConstants;

public class AnimatedSprite extends AdSlot {
    public static final String[] LABELS;

    static {
        LABELS = XmlConstants.ROOT_TAGS;
    }

    private AnimatedTile owner;
    private int ticks;

    @Override
    public void onEvent(int deltaMillis) {
        // Time advances only while owner is non-null.
        if (this.hasOwner()) {
            this.ticks += deltaMillis;
        }
    }

    public boolean hasOwner() {
        return this.owner != null;
    }

    protected AnimatedSprite() {
        super(null, null, 0, 0, 0);
    }
}
