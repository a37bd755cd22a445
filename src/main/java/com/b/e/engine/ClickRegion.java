/*
 * Describes a clickable region as a keyed pair of id and group, optionally limited to a set of
 * coordinate pairs. hitTest first matches the given w and h against the id and group through
 * Matches.pairMatches, then, if bounds exist, requires the x and y pair to be in them; hitTestAll
 * returns true at the first region that matches. FACTORY gives typed arrays for ObjectList
 * storage.
 */
package com.b.e.engine;

import com.util.array.ObjectFactory;
import com.util.array.ObjectList;
import com.app.core.pairs.KeyedPair;
import com.app.core.pairs.Matches;
import com.app.core.pairs.PairSet;

public class ClickRegion implements KeyedPair {

    private final static ObjectFactory FACTORY = new ObjectFactory() {
        @Override
        public Object[] newArray(int key) {
            return new ClickRegion[key];
        }
    };

    private final int regionId;
    private final int regionGroup;
    private final PairSet bounds;

    public ClickRegion(int regionId, int regionGroup) {
        this(regionId, regionGroup, null);
    }

    public ClickRegion(int regionId, int regionGroup, PairSet list) {
        super();

        this.regionId = regionId;
        this.regionGroup = regionGroup;
        bounds = list;
    }

    public static ObjectFactory getFactory() {
        return FACTORY;
    }

    /**
     * An empty list gives false.
     */
    public static boolean hitTestAll(ObjectList regions, int x, int y, int w, int h) {
        // find the click region!
        int i = 0, j = regions.size();
        for (; i < j; ++i)
            if (((ClickRegion) (regions.get(i))).hitTest(x, y, w, h))
                return true;
        return false;
    }

    @Override
    public int getKey() {
        return regionId;
    }

    @Override
    public int getValue() {
        return regionGroup;
    }

    public boolean hitTest(int x, int y, int w, int h) {
        if (Matches.pairMatches(regionId, regionGroup, w, h)) {
            // Without bounds the pair test alone decides.
            if (bounds == null || bounds.containsPair(x, y))
                return true;
        }

        return false;
    }
}
