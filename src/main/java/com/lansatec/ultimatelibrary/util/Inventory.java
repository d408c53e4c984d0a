package com.lansatec.ultimatelibrary.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the product listings, by SKU.
 */
public class Inventory {
	/**
	 * Both maps are keyed by SKU; a SKU that is absent gives null from its getter.
	 */
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
