/*
 * Scene that builds AdRequest nodes for one adapter. Both createRequest forms go through
 * createWith to createInstance. For type 1650 it builds an AdRequest from the slot in the params;
 * other types go to Scene. setParent records the adapter that AdRequest.getAdapter returns.
 */
package com.b.e.mediation;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.q.scene.PickInvalidator;
import com.b.e.scene.Scene;
import com.b.e.scene2.SceneBase;

public class AdManager extends Scene {
    private AdAdapter parent;

    @Override
    protected Object createInstance(int i, int i2, Object obj) {
        switch (i) {
            // 1650 is the type id the one-argument createRequest uses.
            case 1650:
                return new AdRequest(this, i, i2, ((AdRequestParams) obj).getSlot());
            default:
                return super.createInstance(i, i2, obj);
        }
    }

    public AdManager(GameEngine gameEngine) {
        super(gameEngine, gameEngine.getViewport().getParent());
        addListener(new PickInvalidator());
    }

    protected AdRequest createRequest(int instanceId, int typeId, AdSlot request, AppScreen appScreen) {
        return (AdRequest) createWith( instanceId, typeId, new AdRequestParams(request, appScreen));
    }

    protected AdRequest createRequest(AdRequestParams requestParams) {
        return (AdRequest) createWith(1650, 0, requestParams);
    }

    final void setParent(AdAdapter parent) {
        this.parent = parent;
    }

    public final SceneBase refreshDrawables() {
        return getContext().getDisplayElement();
    }

    protected final AdAdapter getParent() {
        return this.parent;
    }
}
