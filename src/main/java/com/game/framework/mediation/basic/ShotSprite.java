/*
 * Ad request with one child position, filled on the first attach. It gets either a social button
 * built for the stored index or an item added to the request's layer with the stored query.
 */
package com.game.framework.mediation.basic;

import com.b.e.engine.AppScreen;
import com.b.e.scene2.TargetQuery;
import com.b.e.mediation.AdManager;
import com.b.e.mediation.AdRequest;
import com.b.e.mediation.AdSlot;
import com.app.core.pairs.PairSet;
import com.b.e.social.SocialButtonBase;

public class ShotSprite extends AdRequest {
    private int index;
    private TargetQuery weapon;

    public ShotSprite(AdManager manager, int adapter, int slots, AdSlot config) {
        super(manager, adapter, slots, config);
        initChildren(1, false);
    }

    /**
     * Must be called before onAttach, which reads weapon; it also sets an overlay pairing 508 with
     * the index.
     */
    public void configure(int index, TargetQuery motion) {
        this.index = index;
        this.weapon = motion;
        setOverlay(new PairSet(new int[]{508, index}));
    }

    @Override
    public void onAttach(AppScreen screen) {
        super.onAttach(screen);
        // The child is built only once; later attaches keep it.
        if (getChildAt(0) == null) {
            setChild(0, weapon.value instanceof SocialButtonBase ? ((SocialButtonBase) weapon.value).createButtonForSubtype(screen.getCurrentWidget(), index) : findLayer().addItem(index, weapon));
            setFlagBits(2, 128);
        }
    }
}
