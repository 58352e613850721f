/*
 * Maps each sku to one purchase; only IabHelper's query fills it, through the package-private
 * addPurchase. A second purchase with the same sku replaces the first, and getPurchase gives null
 * for a sku not owned.
 */
package com.synotra.LEGOgame.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the player owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}
