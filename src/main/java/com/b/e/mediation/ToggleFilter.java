/*
 * Lets other types through. For a matching type it passes only when the region hit equals enabled,
 * which starts true, so only hits inside the regions pass.
 */
package com.b.e.mediation;

import com.b.e.engine.ClickRegion;
import com.app.core.pairs.PairSet;

public class ToggleFilter extends AdFilter {
    private boolean enabled = true;

    public ToggleFilter(AdCache adCache, PairSet pairSet, ClickRegion[] clickRegionArr) {
        super(adCache, pairSet, clickRegionArr);
    }

    @Override
    public boolean allows(AdRequestInfo requestInfo, AdAdapter adAdapter) {
        return !matchesTarget(requestInfo) || inRegion(requestInfo) == this.enabled;
    }
}
