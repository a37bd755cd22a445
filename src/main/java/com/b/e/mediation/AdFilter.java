/*
 * Base rule that AdCache applies while choosing an ad slot. A filter applies to a request when the
 * request's (type, zero) pair is in its target set and the request's numbers hit its ClickRegion
 * children. allows passes every request the filter does not apply to and leaves the rest to
 * checkModule, which here accepts all. Subclasses override checkModule, allows or onSlotChosen,
 * and the static helpers run a whole list.
 */
package com.b.e.mediation;

import com.util.array.ObjectList;
import com.b.e.engine.ClickRegion;
import com.app.core.pairs.Matches;
import com.app.core.pairs.PairSet;

public abstract class AdFilter {
    private final ObjectList children;

    private final AdCache owner;
    private final PairSet target;

    public AdFilter(AdCache adCache, PairSet pairSet, ClickRegion[] clickRegions) {
        this.owner = adCache;
        this.target = pairSet;
        // A null array gives an empty child list.
        if (clickRegions == null) {
            this.children = new ObjectList(0, 8, ClickRegion.getFactory());
        } else {
            this.children = new ObjectList(clickRegions.length, 8, ClickRegion.getFactory());
            this.children.addAll(clickRegions);
        }
    }

    public static void notifySlot(ObjectList list, AdRequestInfo requestInfo, AdSlot adSlot) {
        int s = list.size();
        for (int i = 0; i < s; i++) {
            ((AdFilter) list.get(i)).onSlotChosen(requestInfo, adSlot);
        }
    }

    /**
     * Stops at the first refusal; an empty list allows every adapter.
     */
    public static boolean allowsModule(ObjectList list, AdRequestInfo requestInfo, AdAdapter adAdapter) {
        int s = list.size();
        for (int i = 0; i < s; i++) {
            if (!((AdFilter) list.get(i)).allows(requestInfo, adAdapter)) {
                return false;
            }
        }
        return true;
    }

    protected final AdCache getOwner() {
        return owner;
    }

    public void onSlotChosen(AdRequestInfo requestInfo, AdSlot adSlot) {
    }

    public void addChild(ClickRegion clickRegion) {
        this.children.add(clickRegion);
    }

    public final void addChildren(ClickRegion[] clickRegionArr) {
        int i = 0;
        while (i < clickRegionArr.length) {
            addChild(clickRegionArr[i]);
            i++;
        }
    }

    public final boolean hasFlag(int i, int i2) {
        // -1 from Matches.findFirst means no child matched the two values.
        return Matches.findFirst(this.children, true, i, i2) != -1;
    }

    protected final boolean matchesTarget(AdRequestInfo requestInfo) {
        PairSet pairSet = this.target;
        int i = requestInfo.type;
        // The pair's second value is always 0, since AdRequestInfo.zero is fixed.
        return pairSet.containsPair(i, requestInfo.zero);
    }

    public boolean allows(AdRequestInfo requestInfo, AdAdapter adAdapter) {
        if (!applies(requestInfo)) {
            return true;
        }
        return checkModule(requestInfo, adAdapter);
    }

    public final int childCount() {
        return this.children.size();
    }

    protected final boolean inRegion(AdRequestInfo requestInfo) {
        // Passes screenWidth, screenHeight, width and height, in that order, to
        // ClickRegion.hitTestAll.
        return ClickRegion.hitTestAll(this.children, requestInfo.screenWidth, requestInfo.screenHeight, requestInfo.width, requestInfo.height);
    }

    protected boolean checkModule(AdRequestInfo requestInfo, AdAdapter adAdapter) {
        return true;
    }

    protected final boolean applies(AdRequestInfo requestInfo) {
        return matchesTarget(requestInfo) && inRegion(requestInfo);
    }
}
