package com.game.framework.mediation.basic;

import com.b.e.mediation.AdAdapter;

/**
 * Basic switch unit that simply swaps its cached child without any extra behaviour.
 */
public class SimpleSwitch extends SwitchSprite {
    /**
     * Uses the base switching with no overrides.
     */
    public SimpleSwitch(AdAdapter provider, int id, int mask, float weight) {
        super(provider, id, mask, weight);
    }
}
