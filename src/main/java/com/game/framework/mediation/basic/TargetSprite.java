/*
 * Ad slot that holds a social button effect alongside the base slot settings; the effect is fixed
 * at construction.
 */
package com.game.framework.mediation.basic;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;
import com.b.e.social.SocialButtonBase;

public class TargetSprite extends AdSlot {
    private final SocialButtonBase effect;

    public TargetSprite(AdAdapter adapter, AdUnit config, int weight, SocialButtonBase effect, int cacheTtl, int priority) {
        super(adapter, config, weight, cacheTtl, priority);
        this.effect = effect;
    }

    public final SocialButtonBase getEffect() {
        return effect;
    }
}
