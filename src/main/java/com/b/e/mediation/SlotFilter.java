/*
 * Refuses requests once adverts have been bought off: advert types are blocked, and so are screens
 * whose widget has bits (3, 1024). It replaces allows entirely, so no target or regions are given.
 */
package com.b.e.mediation;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ClickRegion;

public class SlotFilter extends AdFilter {
    public SlotFilter(AdCache adCache) {
        super(adCache, null, (ClickRegion[]) null);
    }

    @Override
    public boolean allows(AdRequestInfo requestInfo, AdAdapter adAdapter) {
        if (getOwner().hasRemoveAdverts()) {
            AppScreen entity = requestInfo.getEntity();
            // Once adverts were bought off, block advert types and screens flagged as ad-free
            if ((entity == null ? false : entity.getCurrentWidget().hasAnyBit(3, 1024)) || AdTypes.isAdType(requestInfo.type)) {
                return false;
            }
        }
        return true;
    }
}
