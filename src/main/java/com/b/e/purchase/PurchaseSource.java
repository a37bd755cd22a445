/*
 * Base purchase source that holds a name and two account sequences. The name is returned as its
 * locale key, which is used for source lookups and route names. Both checks pass by default, and
 * tryApply settles a product directly through the manager; subclasses override these methods and
 * the state hooks.
 */
package com.b.e.purchase;

import com.b.e.props.PropertyBag;
import com.b.e.text.sequence.Sequence;
import com.b.e.tag.Localized;

public class PurchaseSource implements Localized {
	private final Sequence primaryAccount, secondaryAccount;
	private final String name;

	public PurchaseSource(String name, Sequence primaryAccount, Sequence secondaryAccount) {
		this.name = name;
		this.primaryAccount = primaryAccount;
		this.secondaryAccount = secondaryAccount;
	}

	public final Sequence getPrimaryAccount() {
		return primaryAccount;
	}

	/**
	 * Only 1 selects the primary account; every other value gives the secondary.
	 */
	public final Sequence selectAccount(int property) {
		switch (property) {
			case 1:
				return getPrimaryAccount();
			default:
				return getSecondaryAccount();
		}
	}

	protected boolean checkPrerequisites(Route route, PurchaseManager manager) {
		return true;
	}

	protected boolean checkLimit(Route route, PurchaseManager manager) {
		return true;
	}

	protected boolean tryApply(Product product, Route route, PurchaseManager manager) {
		// Restorable products succeed without calling processProduct.
		if (manager.isRestorable(product))
			return true;

		return manager.processProduct(product);
	}

	public final Sequence getSecondaryAccount() {
		return secondaryAccount;
	}

	public void writeState(PropertyBag settings) {
	}

	@Override
	public final String getLocale() {
		return name;
	}

	public void readState(PropertyBag settings) {
	}
}
