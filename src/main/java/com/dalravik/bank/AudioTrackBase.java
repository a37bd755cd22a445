/*
 * Track with an id and an optional param set. Subclasses supply an index table and bind it to a
 * RenderElement. With no param set, matches accepts any set. getDefault picks index 0 for a single
 * entry and a random entry otherwise.
 */
package com.dalravik.bank;

import com.b.e.numeric.MathUtils;
import com.app.core.pairs.PairSet;

public abstract class AudioTrackBase {
    private final int trackId;
    protected final PairSet paramSet;

    public AudioTrackBase(int i, PairSet pairSet) {
        this.trackId = i;
        this.paramSet = pairSet;
    }

    public final int getTrackId() {
        return this.trackId;
    }

    public abstract int getIndex(int i);

    public abstract void applyTo(RenderElement renderElement);

    public final boolean matches(PairSet pairSet) {
        PairSet paramSet = this.paramSet;
        return paramSet == null || paramSet.intersects(pairSet);
    }

    public abstract int getCount();

    public final int getDefault() {
        int count = getCount();
        return getIndex(count == 1 ? 0 : MathUtils.randomInt(count));
    }
}
