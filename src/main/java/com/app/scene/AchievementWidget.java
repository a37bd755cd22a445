/*
 * Button bound to one route of a purchasable product. Its frame and enabled state follow the
 * product's state, and it listens for order updates from the purchase manager it registers with on
 * construction. On a phase 2 layout of a product in state 0, it requests a purchase if deliver
 * returns true. Otherwise, with a positive route priority, it may push a screen event for 544.
 * Each event passes the result of processItem to setFlag, and release unregisters the listener
 * added in the constructor.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.c.game.PriceFormatter;
import com.app.core.pairs.Matches;
import com.b.e.tag.StringTable;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextArraySequence;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.TargetQuery;

public class AchievementWidget extends ControlWidget implements OrderListener {
    private final PurchaseManager purchases;
    private final Product product;
    /**
     * Route index within the product, passed with the product to every purchase manager call.
     */
    private final int index;
    private boolean initial = true;

    public AchievementWidget(SplashScene scene, int layer, int type,
            TargetQuery params, PurchaseManager purchases, Product product,
            int index) {
        super(scene, layer, type, params);
        this.purchases = purchases;
        this.product = product;
        this.index = index;
        purchases.addListener(this);
    }

    /**
     * Builds a four-entry text sequence: the first element of the price label for this product and
     * route, two descriptions from the string table, and the digit string.
     */
    public static Sequence createAchievementAction(SceneBase scene,
            Product product, int index) {
        TextArraySequence achievement = new TextArraySequence(4);
        StringTable strings = scene.getStringTable();
        String label = PriceFormatter
                .getPriceLabel(scene.getContext().getPurchaseManager(),
                        product, index, strings).elementAt(0);

        achievement.setText(0, label);
        achievement.setText(1, strings.getDescription(1886745393));
        achievement.setText(2, strings.getDescription(1886745394));
        achievement.setText(3, "0123456789");

        return achievement;
    }

    /**
     * The product state doubles as the frame index. The layer is enabled only while the state is
     * 0, so state 1 shows frame 1 with the layer disabled.
     */
    protected void refreshState() {
        final int productState = product.getState();
        setFrameIndex(productState);
        getLayer().setEnabled(productState == 0);
    }

    @Override
    protected void onLayout(int type, int phase) {
        super.onLayout(type, phase);
        // Purchase handling runs only on phase 2 and only while the product is in state 0.
        if (phase == 2 && product.getState() == 0) {
            if (purchases.deliver(product, index)) {
                purchases.requestPurchase(product, index);
            } else if (product.getRoute(index).getPriority() > 0) {
                AppScreen currentScreen = getScene();
                // The event is not pushed when Matches reports the current widget as matching 544
                // or another event is pending, so repeated layouts do not stack it.
                if (!Matches.matches(currentScreen.getCurrentWidget(), 544, -2) && !currentScreen.hasPendingEvent()) {
                    currentScreen.setLayer(new ScreenEvent(130, new ScreenConfig(544)));
                }
            }
        }

        // Phases 0 and 2 resync frame and enabled state; on phase 2 this happens after any
        // purchase request above.
        if (phase == 0 || phase == 2) {
            refreshState();
        }

    }

    @Override
    public void onOrderUpdate(Order order) {
        // Orders for other products are ignored. The identity comparison needs the same Product
        // instance the widget was built with.
        if (order.product == product) {
            refreshState();
        }
    }

    @Override
    protected void onEvent(int eventType) {
        super.onEvent(eventType);
        boolean visible = purchases.processItem(product, index);
        setFlag(visible);
    }

    @Override
    protected int computeNext(int type) {
        return -1;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Unregistering stops the manager from calling onOrderUpdate on a released widget.
        purchases.removeListener(this);
    }
}
