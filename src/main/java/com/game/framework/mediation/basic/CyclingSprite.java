/*
 * Composite ad request that creates one child request per slot of a composite slot. It either
 * shows all the children in a row or rotates through them one at a time. In rotate mode, one child
 * is chosen at random at construction. The timer then grows by each event's delta and, once it
 * reaches the interval, the next child in order is shown and the timer restarts. Attach, overlay
 * and dispose calls reach every child, whether or not it is displayed.
 */
package com.game.framework.mediation.basic;

import com.b.e.engine.AppScreen;
import com.b.e.scene2.SceneBase;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.b.e.mediation.AdManager;
import com.b.e.mediation.AdRequest;
import com.b.e.mediation.CompositeAdSlot;
import com.app.core.pairs.PairSet;
import com.b.e.scene.SentityHelper;
import com.app.engine.node.layout.WidgetUtils;
import com.core.util.Disposable;
import com.core.util.DisposeUtil;

public class CyclingSprite extends AdRequest {
    /**
     * Centre pivot passed to the row layout.
     */
    private static final Vector3 PIVOT;

    static {
        PIVOT = new Vector3(0.5f, 0.5f, 0.0f);
    }

    /**
     * All child requests in slot order; the array is fixed for the life of this request and
     * disposed with it.
     */
    private final AdRequest[] children3;
    private final int switchInterval;
    /**
     * Index of the child in display slot 0. It is -1 before the first selection, so the first pick
     * is always installed.
     */
    private int currentIndex;
    /**
     * Milliseconds since the last switch.
     */
    private int timer;

    public CyclingSprite(AdManager manager, int world, int attrs, CompositeAdSlot slotCfg, AppScreen screen, int interval) {
        super(manager, world, attrs, slotCfg);
        this.currentIndex = -1;
        int slotCount = slotCfg.getSlotCount();
        AdRequest[] created = new AdRequest[slotCount];
        for (int i = 0; i < slotCount; i++) {
            created[i] = slotCfg.getSlot(i).newRequest(screen);
        }
        this.children3 = created;

        switchInterval = interval;
        timer = interval;
        setFlagBits(2, 4);

        // With attrs 1 every child is shown side by side. Any other value keeps a single display
        // slot that starts on a random child.
        if (attrs == 1) {
            initChildren(slotCount, false);
            setChildren(0, children3);
        } else {
            initChildren(1, false);
            selectChild(MathUtils.randomInt(slotCount));
        }
    }

    /**
     * The displayed child is replaced only when the index changes, but the timer always restarts,
     * so re-selecting the same child still delays the next switch.
     */
    private void selectChild(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            setChild(0, children3[index]);
        }
        timer = 0;
    }

    @Override
    public void dispose() {
        detachChildren();
        DisposeUtil.disposeAll((Disposable[]) children3, false);
        super.dispose();
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox scratch, BoundingBox dest) {
        dest.reset();
        // Bounds are built from every child request, not only the displayed one. The vertical
        // extents are then multiplied by 1.5, for example minY -10 and maxY 20 become -15 and 30.
        SentityHelper.applyToAll(dest, children3, children3.length);
        dest.minY *= 1.5f;
        dest.maxY *= 1.5f;
        return dest;
    }

    @Override
    public void onAttach(AppScreen screen) {
        super.onAttach(screen);
        // Every child is attached, including those not currently displayed.
        for (int i = 0; i != children3.length; i++) {
            children3[i].onAttach(screen);
        }
    }

    @Override
    public void drawOverlay(AppScreen screen, PairSet overlay) {
        super.drawOverlay(screen, overlay);
        for (int i = 0; i != children3.length; i++) {
            children3[i].drawOverlay(screen, overlay);
        }
    }

    @Override
    protected void applyClip(BoundingBox bounds) {
        if (children != null) {
            SceneBase foreground = ((EntityFactory) getManager()).refreshDrawables();
            // Lays the current children out in a row spaced 20 times the foreground's average
            // scale, for example 30 at scale 1.5.
            WidgetUtils.layoutRow(children, Vector3.ZERO, 0, Float.NEGATIVE_INFINITY, 20.0f * foreground.getAverageScale(), PIVOT, Float.NEGATIVE_INFINITY, 0);
        }
    }

    @Override
    protected void onEvent(int deltaMillis) {
        super.onEvent(deltaMillis);
        // Rotation runs only while getValue() is 0; otherwise the timer does not advance.
        if (getValue() == 0) {
            timer += deltaMillis;
            if (timer >= switchInterval) {
                int next = currentIndex + 1;
                // Wraps to the first child after the last, so three children rotate 0, 1, 2, 0.
                if (next == children3.length) {
                    next = 0;
                }
                selectChild(next);
            }
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        AdRequest current = (AdRequest) getChildAt(0);
        // Every child except the one in display slot 0 is scheduled for render here.
        for (int i = 0; i != children3.length; i++) {
            AdRequest child = children3[i];
            if (child != current) {
                SentityHelper.scheduleRender(child);
            }
        }
    }
}
