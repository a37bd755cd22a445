/*
 * Control widget that acts as a cloud-item filter: on a phase 2 layout it attaches itself to its
 * layout as a listener. The first item it is asked about is applied to a social entity.
 * pendingItem lets it accept one item at a time, and onEvent clears it, so at most one item is
 * taken between events.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.social.CloudItem;
import com.b.e.social.ItemFilter;
import com.b.e.social.SocialButtonBase;
import com.b.e.social.SocialEntity;
import com.b.e.social.SocialManager;
import com.b.e.scene2.TargetQuery;

public class FacebookWidget extends ControlWidget implements ItemFilter {
    private CloudItem pendingItem;

    public FacebookWidget(SplashScene app, int layer, int subtype,
            TargetQuery params) {
        super(app, layer, subtype, params);
    }

    @Override
    protected void onLayout(int type, int phase) {
        super.onLayout(type, phase);
        if (phase == 2) {
            getLayout().attachListener(this);
        }
    }

    @Override
    public boolean matches(CloudItem item) {
        // Later items are refused until onEvent clears pendingItem.
        if (pendingItem == null) {
            pendingItem = item;

            AppScreen screen = getScene();
            SocialManager slots = screen.findLayer().getSocialManager();
            SocialButtonBase slot = slots.findSlot("FACEBOOK");
            // The slot found by name is used only if it is a SocialEntity and active. Otherwise
            // the manager's first entity is used, and only when it is active. The item counts as
            // claimed either way.
            if (slot instanceof SocialEntity && slot.isActive()) {
                ((SocialEntity) slot).applyItem(item);
            } else {
                SocialEntity current = slots.getFirstEntity();
                if (current.isActive()) {
                    current.applyItem(item);
                }
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onEvent(int eventType) {
        super.onEvent(eventType);
        if (pendingItem != null) {
            pendingItem = null;
        }
    }
}
