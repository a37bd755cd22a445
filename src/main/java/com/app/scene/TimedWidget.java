/*
 * Control widget that checks restore support at most once per 1000 units of accumulated event time
 * and enables itself to match the result. On a phase 2 layout it calls onSuspend on the purchase
 * manager.
 */
package com.app.scene;

import com.b.e.purchase.PurchaseManager;
import com.b.e.scene2.TargetQuery;

/**
 * Throttled control.
 * 
 */
public class TimedWidget extends ControlWidget {
    private int interval = 1000;
    /**
     * Starting equal to interval makes the first event run a check.
     */
    private int elapsed = 1000;
    private final PurchaseManager purchases;

    public TimedWidget(SplashScene scene, int layer, int type,
            TargetQuery params) {
        super(scene, layer, type, params);
        purchases = scene.getContext().getPurchaseManager();
    }

    @Override
    protected void onLayout(int type, int phase) {
        if (phase == 2) {
            purchases.onSuspend();
        }
    }

    @Override
    protected void onEvent(int elapsed) {
        super.onEvent(elapsed);
        this.elapsed += elapsed;
        if (this.elapsed >= interval) {
            // Subtracting keeps the remainder: with elapsed at 300, an event of 900 gives 1200,
            // runs a check, and carries 200 over.
            this.elapsed -= interval;
            boolean enabled = purchases.supportsRestore();
            if (hasFlag(1024) != enabled) {
                setEnabled(enabled);
            }
        }
    }
}
