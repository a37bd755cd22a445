/*
 * Ad unit that resolves its slot through the AdvertScene adapter and keeps one prepared child
 * request. onCancel asks the adapter for a slot and, if one exists, stores it with a new request
 * and the state code. createRequest then reports that slot and state, and executeRequest attaches
 * and returns the stored child. setState(1), also used when no slot is found, clears all three. In
 * state 2 the child is flagged during processWith, and a later process call dismisses the unit
 * once it sees that flag.
 */
package com.game.framework.mediation.basic;

import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdRequest;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;
import com.app.core.pairs.PairSet;
import com.b.e.resource.ResourceBank;

public abstract class SwitchSprite extends AdUnit {
    private AdRequest child;
    private AdSlot current;
    /**
     * State code from the adapter's resolver, reported as priority; -1 after a reset.
     */
    private int state2;

    public SwitchSprite(AdAdapter adapter, int id, int mask, float initial) {
        super(adapter, id, mask, initial);
        setStateFlag(4);
    }

    @Override
    protected AdSlot createRequest(AdRequestInfo enc, int[] outPriority, float[] outTime) {
        outPriority[0] = state2;
        outTime[0] = getWeight();
        return current;
    }

    @Override
    protected AdRequest executeRequest(AppScreen screen, AdSlot unit) {
        if (child != null) {
            child.onAttach(screen);
        }
        return child;
    }

    @Override
    public void setState(int mode) {
        super.setState(mode);
        if (mode == 1) {
            current = null;
            state2 = -1;
            child = null;
        }
    }

    @Override
    public void onCancel(AdRequestInfo enc) {
        AdvertScene provider = (AdvertScene) getAdapter();
        // The -1 stays in place when the resolver does not write a state.
        int[] tmpState = new int[]{-1};
        AdSlot unit = provider.resolveSprite(enc, tmpState);
        if (unit != null) {
            super.onCancel(enc);
            current = unit;
            child = unit.newRequest(enc.getEntity());
            state2 = tmpState[0];
        } else {
            setState(1);
        }
    }

    @Override
    public void process(ResourceBank loader) {
        super.process(loader);
        if (getState() == 2 && child.hasFlag(1048576)) {
            onDismissed(null);
        }
    }

    @Override
    public void processWith(ResourceBank loader, AppScreen screen) {
        super.processWith(loader, screen);
        if (getState() == 2) {
            child.setFlag(1048576);
        }
    }

    @Override
    protected void onEvent(AppScreen screen, PairSet overlay) {
        if (child != null) {
            child.drawOverlay(screen, overlay);
        }
    }
}
