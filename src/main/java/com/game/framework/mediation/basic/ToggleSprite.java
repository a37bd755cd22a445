/*
 * Ad request that shows a scene on a screen and tracks whether it is open. attach stores the scene
 * and builds the overlay from its encoding. onAttach registers this request as a behavior of the
 * scene. applyAnchor attaches the scene to a screen or updates it, and reports hidden or closed to
 * the slot's unit. A transition from the scene with info0 0, or disposal, closes the scene on the
 * last anchored screen.
 */
package com.game.framework.mediation.basic;

import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;
import com.b.e.engine.AppScreen;
import com.b.e.scene2.SceneBase2;
import com.b.e.mediation.AdManager;
import com.b.e.mediation.AdRequest;
import com.b.e.mediation.AdSlot;
import com.app.core.pairs.PairSet;

public class ToggleSprite extends AdRequest implements Behavior {
    private boolean active;
    private AppScreen anchor;
    private SceneBase2 track;

    public ToggleSprite(AdManager manager, int id, int style, AdSlot config) {
        super(manager, id, style, config);
        this.initChildren(1, false);
        this.setFlagBits(2, 128);
    }

    private void refreshAnchor(boolean force) {
        // Closes on the last screen passed to applyAnchor; does nothing if no screen has been
        // recorded.
        if (this.anchor != null) {
            this.applyAnchor(this.anchor, false);
        }
    }

    @Override
    public void dispose() {
        if (this.track != null) {
            // The anchor is closed before the scene is released. Clearing track makes a second
            // dispose skip both steps.
            this.refreshAnchor(false);
            this.track.release();
            this.track = null;
        }
        super.dispose();
    }

    @Override
    public void onTransition(Component source, int subtype, int info0) {
        // Only transitions from the tracked scene with info0 0 close the anchor.
        if (source == this.track && info0 == 0) {
            this.refreshAnchor(false);
        }
    }

    public void attach(SceneBase2 scene) {
        this.track = scene;
        PairSet overlay = new PairSet(32, 64);
        // Replaces any earlier overlay with one encoded from the scene.
        scene.encode(overlay);
        this.setOverlay(overlay);
    }

    @Override
    public void onAttach(AppScreen screen) {
        super.onAttach(screen);
        // Registration is skipped when the scene is already the displayed child.
        if (this.track != null && this.getChildAt(0) != this.track) {
            this.track.addBehavior(this);
        }
    }

    /**
     * Each call takes effect only on a change of state. Opening while active or closing while
     * inactive does nothing, so the unit's onHidden and onClosed fire once per transition. The
     * screen is recorded even when track is null.
     */
    void applyAnchor(AppScreen screen, boolean open) {
        this.anchor = screen;
        if (this.track != null) {
            boolean active = this.active;
            if (open && !active) {
                screen.attachWidget(this.track);
                AdSlot slot = this.getSlot();
                slot.getConfig().onHidden(null);
                this.active = true;
            } else if (!open && active) {
                this.track.updateState();
                AdSlot slot = this.getSlot();
                slot.getConfig().onClosed(null);
                this.active = false;
            }
        }
    }

    @Override
    public boolean canTransition(Component source, int type, int info0) {
        return true;
    }
}
