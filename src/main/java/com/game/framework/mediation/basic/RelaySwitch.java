/*
 * Switch unit that casts each displayed or hidden request to ToggleSprite and drives its anchor
 * from the outcome of the base call.
 */
package com.game.framework.mediation.basic;

import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdRequest;

/**
 * Switch unit that toggles an anchored {@link ToggleSprite} when requests are displayed or
 * closed.
 */
public class RelaySwitch extends SwitchSprite {
    public RelaySwitch(AdAdapter provider, int id, int mask, float weight) {
        super(provider, id, mask, weight);
    }

    @Override
    protected boolean tryDisplay(AppScreen screen, AdRequest request) {
        // The anchor opens only when the base display succeeds, and the base result is returned
        // unchanged.
        boolean shown = super.tryDisplay(screen, request);
        if (shown) {
            ((ToggleSprite) request).applyAnchor(screen, true);
        }
        return shown;
    }

    @Override
    protected boolean hideAd(AppScreen screen, AdRequest request) {
        boolean closed = super.hideAd(screen, request);
        if (closed) {
            ((ToggleSprite) request).applyAnchor(screen, false);
        }
        return closed;
    }

    @Override
    public void onClosed(Object source) {
        // Units keyed 1610 run onLoaded with null on every close, before the base close handling.
        if (getKey() == 1610) {
            onLoaded(null);
        }
        super.onClosed(source);
    }
}
