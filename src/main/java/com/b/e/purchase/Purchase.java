/*
 * A purchase source that pays through an advert. tryApply remembers the product and pushes screen
 * mode 555, the same value that checkPrerequisites passes to hasAdvert. onStateChanged then
 * completes the purchase: a ready result posts a purchase event with code 0, the current time and
 * a new transaction id, and any other result passes the product to manager.purchase with 1.
 */
package com.b.e.purchase;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.mediation.AdListener;

public class Purchase extends PurchaseSource implements AdListener {
	private Product pendingProduct;
	private GameEngine session;

	@Override
	public void onStateChanged(boolean ready) {
		if (pendingProduct != null) {
			PurchaseManager manager = session.getSensorManager();

			if (ready) {
				manager.postPurchaseEvent(pendingProduct, 0, System.currentTimeMillis(), manager.generateTransactionId(), null);
			} else {
				manager.purchase(pendingProduct, 1);
			}

			// Cleared so that a later state change with no request waiting does nothing.
			pendingProduct = null;
		}
	}

	@Override
	protected boolean checkPrerequisites(Route route, PurchaseManager manager) {
		return session.getSoundManager().hasAdvert(1610, 555, 0);
	}

	@Override
	protected boolean checkLimit(Route route, PurchaseManager manager) {
		return true;
	}

	@Override
	protected boolean tryApply(Product product, Route route, PurchaseManager manager) {
		AppScreen screen = session.getGame().currentNode();

		// Refuses while the current screen already has an event pending, and leaves no product
		// waiting.
		if (screen.hasPendingEvent())
			return false;

		pendingProduct = product;
		screen.pushWithMode(555);
		return true;
	}

	protected Purchase() {
		super(null, null, null);
	}
}
