/*
 * Builds the sprite object for a menu entry from its request code. Codes 1655 to 1659 each add an
 * overlay widget to the current display element and return a ToggleSprite attached to that
 * overlay. Code 1660, and code 1651 with an i2 of 1, return a ShotSprite configured with a
 * TargetQuery. All other combinations go to the superclass. Each handled code casts obj to
 * AdRequestParams and then casts its slot to the sprite subtype that branch expects, so callers
 * must pass a matching slot type or a ClassCastException follows.
 */
package com.b.e.c.game;

import com.b.e.mediation.AdRequestParams;
import com.b.e.mediation.AdSlot;
import com.game.framework.mediation.basic.ToggleSprite;
import com.game.framework.mediation.basic.EntityFactory;
import com.game.framework.mediation.basic.LabelledSprite;
import com.game.framework.mediation.basic.TrackSprite;
import com.game.framework.mediation.basic.LevelSprite;
import com.game.framework.mediation.basic.TargetSprite;
import com.game.framework.mediation.basic.ShotSprite;
import com.b.e.engine.GameEngine;
import com.b.e.social.SocialButtonBase;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.TargetQuery;
import com.app.scene.MoreGamesScene;
import com.app.scene.PromoScene;
import com.app.scene.PurchaseProductScene;
import com.app.scene.SceneOverlayController;

public class ActionFactory extends EntityFactory {
    public ActionFactory(GameEngine engine) {
        super(engine);
    }

    @Override
    protected Object createInstance(int i, int i2, Object obj) {
        // The display element is read up front, but only the 1651 branch uses it, for node 4.
        SceneBase scene = getContext().getDisplayElement();
        // Code 1651 is kept out of the switch. An i2 of 2 or more returns null, an i2 of 1 returns
        // a ShotSprite, and any other i2 reaches the superclass call at the end, as unmatched
        // codes do.
        if (i != 1651) {
            SceneOverlayController overlayController;
            ToggleSprite adLauncher;
            switch (i) {
                case 1655: {
                    TrackSprite productItem = (TrackSprite) ((AdRequestParams) obj).getSlot();
                    // The product's track picks the style of widget 530. Each call adds a new
                    // widget before the sprite exists, and the sprite is attached to it only after
                    // construction.
                    overlayController = (PurchaseProductScene) getContext().getDisplayElement().addWidget(530, 1, PurchaseProductScene.styleFor(productItem.getTrack()));
                    adLauncher = new ToggleSprite(this, i, i2, productItem);
                    adLauncher.attach(overlayController);
                    return adLauncher;
                }
                case 1656: {
                    LevelSprite promoItem = (LevelSprite) ((AdRequestParams) obj).getSlot();
                    overlayController = (PromoScene) getContext().getDisplayElement().addWidget(531, 0, PromoScene.createPromo(promoItem.getLevel()));
                    adLauncher = new ToggleSprite(this, i, i2, promoItem);
                    adLauncher.attach(overlayController);
                    return adLauncher;
                }
                case 1657: {
                    LabelledSprite linkItem = (LabelledSprite) ((AdRequestParams) obj).getSlot();
                    overlayController = (SceneOverlayController) getContext().getDisplayElement().addWidget(532, 0, MoreGamesScene.emptyData());
                    adLauncher = new ToggleSprite(this, i, i2, linkItem);
                    adLauncher.attach(overlayController);
                    return adLauncher;
                }
                case 1658:
                // Codes 1658 and 1659 share one path: a plain AdSlot with a type 519 overlay. That
                // overlay is marked exclusive before it is attached to the sprite.
                case 1659: {
                    AdSlot slot = ((AdRequestParams) obj).getSlot();
                    overlayController = (SceneOverlayController) getContext().getDisplayElement().addWidget(519, 0, MoreGamesScene.emptyData());
                    adLauncher = new ToggleSprite(this, i, i2, slot);
                    overlayController.setExclusive(true);
                    adLauncher.attach(overlayController);
                    return adLauncher;
                }
                case 1660: {
                    TargetSprite socialItem = (TargetSprite) ((AdRequestParams) obj).getSlot();
                    ShotSprite targetLauncher = new ShotSprite(this, i, i2, socialItem);
                    SocialButtonBase effect = socialItem.getEffect();
                    // The social button's own subtype becomes the ShotSprite's action, and the
                    // query is built from the button itself. MoreGamesMenu registers these entries
                    // only for buttons whose subtype is not -1.
                    targetLauncher.configure(effect.getButtonSubtype(), TargetQuery.of(effect));
                    return targetLauncher;
                }
                default:
                    break;
            }
        } else {
            LabelledSprite linkItem = (LabelledSprite) ((AdRequestParams) obj).getSlot();
            // The slot is cast before the i2 check, so a wrong slot type fails even when null
            // would be returned.
            if (i2 >= 2) {
                return null;
            }
            if (i2 == 1) {
                ShotSprite targetLauncher = new ShotSprite(this, i, i2, linkItem);
                // The query pairs the link text with node 4 of the display element and carries the
                // link's label, and 13 is the action passed to configure.
                TargetQuery targetQuery = new TargetQuery(new TextSequence(linkItem.getText()), scene.getNode(4));
                targetQuery.label = linkItem.getLabel();
                targetLauncher.configure(13, targetQuery);
                return targetLauncher;
            }
        }
        return super.createInstance(i, i2, obj);
    }
}
