package com.lansavel.gamesdk.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// A later purchase of the same sku replaces the earlier one.
		purchases.put(purchase.getSku(), purchase);
	}
}
