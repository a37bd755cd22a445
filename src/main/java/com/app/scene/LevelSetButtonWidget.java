/*
 * Control widget built from level-set item info, with a static helper that opens the purchase
 * scene for a board's level set. The helper looks up the product keyed by "levelset_key_open" and
 * the board's kind. It returns null when there is no purchase manager or no product.
 */
package com.app.scene;

import com.b.e.c.game.PurchaseCatalog;
import com.game.level.Board;
import com.game.engine.level.data.LevelSetItemInfo;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;

public class LevelSetButtonWidget extends ControlWidget {
    public LevelSetButtonWidget(SplashScene scene, int type, int subType,
            LevelSetItemInfo params) {
        super(scene, type, subType, params);
    }

    public static PurchaseProductScene openLevelSet(SceneBase2 scene, Board board) {
        PurchaseManager manager = scene.getGameState().getPurchaseManager();
        if (null != manager) {
            // The cast requires the manager's product store to be a PurchaseCatalog.
            PurchaseCatalog purchase = ((PurchaseCatalog)manager.getProductStore());
            Product product = purchase.getProduct(PurchaseCatalog.keyForIndex("levelset_key_open", board.getKind()));
            if(null != product) {
                return (PurchaseProductScene)scene.createChild(530, 0, Style.of(product));
            }
        }

        return null;
    }
}
