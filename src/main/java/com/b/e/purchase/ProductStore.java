/*
 * Registry of products and purchase sources that builds its product list lazily. activate writes
 * default settings into the bundle, runs the onLoad hook, then creates a product for each
 * configured id through createProduct and registers it with addProduct. Registration attaches one
 * route for each non-native source that computeRouteWeight scores above zero, so sources must be
 * added before products load. The product list stays null until activate runs, so callers use
 * ensureLoaded first.
 */
package com.b.e.purchase;

import com.b.e.engine.GameEngine;
import com.b.e.tag.LocaleLookup;
import com.b.e.props.PropertyBag;
import com.core.util.ActivatableRef;
import com.util.array.ObjectList;

public abstract class ProductStore implements ActivatableRef {
	private final GameEngine session;
	private final String prefix;
	private final int purchaseAppType, sourceLimit;
	private final ObjectList productIds;
	private final PropertyBag bundle = new PropertyBag(8);

	private ObjectList products;
	private ObjectList sources = new ObjectList(1, 2);
	/**
	 * Counts registered products that lack flag 512; it is never decremented here.
	 */
	private int pendingCount;

	public ProductStore(GameEngine session, String prefix, int purchaseAppType, ObjectList productIds, int sourceLimit) {
		this.session = session;
		this.prefix = prefix;
		this.purchaseAppType = purchaseAppType;
		this.productIds = productIds;
		this.sourceLimit = sourceLimit;
	}

	/**
	 * Inverse of parseSuffixNumber: "PACK" and "25" give "PACK_25".
	 */
	public static String combineKey(String key1, String key2) {
		return key1 + '_' + key2;
	}

	/**
	 * Reads the number after the last underscore: "PACK_25" gives 25, while "PACK", "PACK_" and
	 * "PACK_x" all give Integer.MIN_VALUE.
	 */
	public static int parseSuffixNumber(String key) {
		int start = key.lastIndexOf('_');
		int end = key.length() - 1;

		// start >= end means the underscore is the last character, so nothing follows it.
		if (start == -1 || start >= end)
			return Integer.MIN_VALUE;

		String rest = key.substring(start + 1);

		try {
			return Integer.valueOf(rest);
		} catch (NumberFormatException invalidValue) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Scores every source 0, so unless a subclass overrides this, each product gets only the
	 * native fallback route.
	 */
	protected int computeRouteWeight(String key, PurchaseSource source) {
		return 0;
	}

	public Product getProductAt(int index) {
		return (Product) products.get(index);
	}

	public abstract Product createProduct(GameEngine session, String key);

	protected void loadProducts(GameEngine context) {
		ObjectList ids = productIds;

		if (ids != null) {
			int size = ids.size();
			for (int index = 0; index < size; index++) {
				String key = (String) ids.get(index);
				// Null results from createProduct are skipped by addProductChecked.
				addProductChecked(createProduct(context, key));
			}
		}
	}

	protected void writeDefaults(PropertyBag settings) {
		settings.putInt("PURCHASE_APP_TYPE", purchaseAppType);
		settings.putBoolean("HIDE_REDUNDANT", false);
		settings.putBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME", true);
	}

	public void addSource(PurchaseSource source) {
		sources.add(source);
	}

	void resetProducts(boolean purgeList) {
		int size = products.size();
		for (int index = 0; index < size; index++) {
			Product product = (Product) products.get(index);

			// With purgeList false every product returns to state 0; with true, only exclusive
			// products (flag 16) do.
			if (!purgeList || product.isExclusive())
				product.setState(0);
		}
	}

	public void addProduct(Product product) {
		if (product.getLabel() == null && prefix != null)
			product.setLabel(prefix + product.getProductId());

		products.add(product);

		if (!product.hasFlag(512))
			++pendingCount;

		int sourceCount = getSourceCount();
		for (int sourceIndex = 0; sourceIndex < sourceCount; ++sourceIndex) {
			PurchaseSource source = getSource(sourceIndex);

			if (source.getLocale().equals("NATIVE"))
				continue;

			int attachment = computeRouteWeight(product.getProductId(), source);
			// The weight becomes the route priority: a weight of 50 gives a route named after the
			// source with priority 50, and marks the product exclusive.
			if (attachment > 0) {
				product.setFlag(16);
				product.addRoute(new Route(source.getLocale(), attachment));
			}
		}

		// Guarantees at least one route, which is a NATIVE route with priority 0.
		if (product.getRouteCount() == 0)
			product.addRoute(new Route());
	}

	public final PurchaseSource getSource(int index) {
		return (PurchaseSource) sources.get(index);
	}

	public final Product findProduct(String key, int x) {
		return (Product) LocaleLookup.findLocale(products, key, x);
	}

	public void addProductChecked(Product product) {
		if (product != null)
			addProduct(product);
	}

	public final boolean isLoaded() {
		return products != null;
	}

	public final void ensureLoaded() {
		if (!isLoaded())
			activate();
	}

	public final PropertyBag getBundle() {
		return bundle;
	}

	public final Product getProduct(String key) {
		return findProduct(key, 0);
	}

	public final Product findProductByName(String name) {
		ObjectList props = products;
		int count = props.size();

		for (int index = 0; index < count; index++) {
			Product product = (Product) props.get(index);
			if (name.equals(product.getDisplayName()))
				return product;
		}

		return null;
	}

	public final int getProductCount() {
		return products.size();
	}

	public final boolean isPurchased(String key) {
		Product product = findProduct(key, 0);

		if (product == null)
			return false;

		return product.isComplete();
	}

	final int getPendingCount() {
		return pendingCount;
	}

	public final PurchaseSource getSourceByKey(String key) {
		return (PurchaseSource) LocaleLookup.findLocale(sources, key, 0);
	}

	public final int getSourceCount() {
		return this.sources.size();
	}

	@Override
	public void activate() {
		writeDefaults(bundle);
		onLoad(session);
		// Created after onLoad and before loading, and a repeated call replaces any earlier list.
		products = new ObjectList(4, 4);
		loadProducts(session);
	}

	protected void onLoad(GameEngine session) {
	}
}
