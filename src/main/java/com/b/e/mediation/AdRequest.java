/*
 * Scene node for one shown advert of an AdSlot. Its bounds are a rectangle at the origin sized by
 * the unit's getPrice and getFloor values. After every transform update the node hands itself to
 * the unit's process. The adapter is found through the root AdManager's parent.
 */
package com.b.e.mediation;

import com.b.e.engine.AppScreen;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.TransformStack;
import com.app.core.pairs.PairSet;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.SceneBase;

public class AdRequest extends SceneNode {
    private PairSet overlay;
    private final AdSlot slot;

    public AdRequest(AdManager adManager, int instanceId, int typeId, AdSlot slot) {
        super(adManager, instanceId, typeId);
        this.slot = slot;
        // Unit flag 8 calls setBits(2, 4) on the node at creation.
        if (slot.getConfig().hasAnyFlag(8)) {
            setBits(2, 4);
        }
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox boundingBox, BoundingBox boundingBox2) {
        AdUnit config = getSlot().getConfig();
        boundingBox2.setRect(0.0f, 0.0f, config.getPrice(), config.getFloor());
        return boundingBox2;
    }

    protected void setOverlay(PairSet next) {
        this.overlay = next;
    }

    public void onAttach(AppScreen appScreen) {
    }

    /**
     * Merges the overlay into the given set; with no overlay the set is left unchanged.
     */
    public void drawOverlay(AppScreen appScreen, PairSet pairSet) {
        if (overlay != null) {
            pairSet.unionWith(overlay);
        }
    }

    @Override
    public void updateTransforms(TransformStack transformStack, boolean z) {
        super.updateTransforms(transformStack, z);
        getSlot().getConfig().process(this);
    }

    public final AdSlot getSlot() {
        return slot;
    }

    public final AdManager getManager() {
        return (AdManager) getRoot();
    }

    public final AdAdapter getAdapter() {
        return getManager().getParent();
    }

    public final SceneBase findLayer() {
        return getManager().refreshDrawables();
    }
}
