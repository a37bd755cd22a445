/*
 * Keeps a balance of units that purchases can be paid from. A route is allowed only when its
 * priority does not exceed the balance, and consumeUnits deducts a cost through addUnits, which
 * also flags the manager for sync. The balance is saved to and loaded from a property bag under a
 * key built from "CURRENCY" and this source's name.
 */
package com.b.e.purchase;

import com.b.e.props.PropertyBag;
import com.b.e.props.PropertyUtil;

public class Holdings extends PurchaseSource {
	private int unitsHeld;

	@Override
	public void writeState(PropertyBag bag) {
		String prefix = PropertyUtil.composeKey("CURRENCY", getLocale());
		bag.putInt(PropertyUtil.qualifyKey("NUM_UNITS_HELD", prefix), unitsHeld);
	}

	/**
	 * Negative amounts withdraw, and the result is clamped at zero: 3 held plus -5 gives -2, which
	 * is stored as 0.
	 */
	protected void addUnits(PurchaseManager manager, int property) {
		int updated = unitsHeld + property;

		if (updated < 0)
			updated = 0;

		unitsHeld = updated;
		manager.setSyncPending(true);
	}

	@Override
	protected boolean tryApply(Product product, Route route, PurchaseManager manager) {
		return manager.processDelivery(product, route);
	}

	@Override
	public void readState(PropertyBag bag) {
		String prefix = PropertyUtil.composeKey("CURRENCY", getLocale());
		unitsHeld = bag.getInt(PropertyUtil.qualifyKey("NUM_UNITS_HELD", prefix), unitsHeld);
	}

	@Override
	protected boolean checkLimit(Route route, PurchaseManager manager) {
		return route.getPriority() <= getUnitsHeld();
	}

	/**
	 * Makes no change when the cost exceeds the balance: with 10 held, a cost of 4 leaves 6 and
	 * returns true, while a cost of 12 returns false.
	 */
	protected boolean consumeUnits(PurchaseManager manager, int targetCost) {
		if (targetCost > unitsHeld)
			return false;

		addUnits(manager, -targetCost);
		return true;
	}

	public final int getUnitsHeld() {
		return unitsHeld;
	}

	public final int getMaxUnits() {
		return 9999999;
	}

	protected Holdings() {
		super(null, null, null);
	}
}
