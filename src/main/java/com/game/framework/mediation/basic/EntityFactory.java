/*
 * Ad manager that builds the request object for each type id. Ids 1650, 1651, 1652 and 1654 are
 * built here: a bare wrapper with one child position, a labelled text item, a product scene item,
 * and a CyclingSprite that switches every 20000 ms. All other ids fall back to the base manager.
 * For these ids, state is the request parameters, whose slot is cast to the class each case
 * expects.
 */
package com.game.framework.mediation.basic;

import com.b.e.engine.GameEngine;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;
import com.b.e.mediation.AdManager;
import com.b.e.mediation.AdRequest;
import com.b.e.mediation.AdRequestParams;
import com.b.e.mediation.CompositeAdSlot;
import com.app.core.pairs.PairSet;
import com.b.e.resource.ResourceBank;
import com.b.e.purchase.Product;

public class EntityFactory extends AdManager {
    public EntityFactory(GameEngine engine) {
        super(engine);
    }

    @Override
    public void process(ResourceBank bank) {
        super.process(bank);
    }

    @Override
    public void onAttachWith(ResourceBank bank, PairSet overlay) {
        super.onAttachWith(bank, overlay);
    }

    @Override
    protected Object createInstance(int id, int kind, Object state) {
        Object sprite;
        switch (id) {
            case 1650:
                AdRequestParams params = (AdRequestParams) state;
                // Type 1650 wraps the slot in a bare request with one empty child position.
                AdRequest wrapper = new AdRequest(this, id, kind, params.getSlot());
                sprite = wrapper;
                wrapper.initChildren(1, false);
                wrapper.setFlagBits(2, 128);
                break;
            case 1651:
                AdRequestParams params2 = (AdRequestParams) state;
                // Type 1651 needs a LabelledSprite slot. The first element of its text names the
                // created item, and its label is copied onto the query.
                LabelledSprite sprite2 = (LabelledSprite) params2.getSlot();
                AdRequest wrapper2 = createRequest(params2);
                sprite = wrapper2;
                SceneBase view = refreshDrawables();
                TargetQuery sprite3 = new TargetQuery(view.createNamedItem(sprite2.getText()), view.getNode(2));
                sprite3.label = sprite2.getLabel();
                wrapper2.addChildAt(view.addItem(1, sprite3));
                break;
            case 1652:
                AdRequestParams params3 = (AdRequestParams) state;
                // Type 1652 needs a TrackSprite slot. The product supplies the query handler and
                // the style of the scene pushed on the new item's layer, with the parent
                // AdvertScene's kind as an option.
                Product track = ((TrackSprite) params3.getSlot()).getTrack();
                AdRequest wrapper3 = createRequest(params3);
                sprite = wrapper3;
                SceneBase view2 = refreshDrawables();
                SelectableItem layer = view2.addItem(1, new TargetQuery(track.getFallbackHandler(), view2.getNode(2)));
                SceneBase2.pushSceneWithOptions(layer.getLayer(), 2, ((AdvertScene) getParent()).kind, 0, Style.of(track));
                wrapper3.addChildAt(layer);
                break;
            case 1654:
                AdRequestParams params4 = (AdRequestParams) state;
                // With an interval of 20000 ms, each composite child stays on screen for 20
                // seconds before the next one.
                sprite = new CyclingSprite(this, id, kind, (CompositeAdSlot) params4.getSlot(), params4.getEntity(), 20000);
                break;
            default:
                sprite = super.createInstance(id, kind, state);
                break;
        }
        return sprite;
    }
}
