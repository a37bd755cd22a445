/*
 * Limits how often one request type in one region gets an advert. onSlotChosen counts consecutive
 * committed successes and failures, and checkModule decides from the counts.
 */
package com.b.e.mediation;

import com.b.e.engine.ClickRegion;
import com.app.core.pairs.PairSet;

public class CountFilter extends AdFilter {
    private int consecutiveLoads;
    private int consecutiveFails;
    private final int loadLimit;
    private final int failThreshold;

    public CountFilter(AdCache adCache, int i, int i2, int i3, int i4, int i5) {
        super(adCache, PairSet.of(i, 0), new ClickRegion[]{new ClickRegion(i2, i3)});
        this.loadLimit = i4;
        this.failThreshold = i5;
    }

    @Override
    public void onSlotChosen(AdRequestInfo requestInfo, AdSlot adSlot) {
        if (applies(requestInfo)) {
            if (adSlot == null) {
                this.consecutiveLoads = 0;
                this.consecutiveFails++;
                return;
            }
            this.consecutiveFails = 0;
            this.consecutiveLoads++;
        }
    }

    @Override
    protected boolean checkModule(AdRequestInfo requestInfo, AdAdapter adAdapter) {
        // With loadLimit 3 and failThreshold 2, three chosen slots lead to refusal. Each empty
        // result then counts a failure, and after the second one the next request is allowed
        // again.
        if (this.consecutiveFails > 0) {
            return this.consecutiveFails >= this.failThreshold;
        } else {
            return this.consecutiveLoads < this.loadLimit;
        }
    }
}
