package com.lansatec.ultimatelibrary.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as Google Play reports it (its JSON): the price shown and its amount and currency.
 */
public class SkuDetails {
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		// Throws JSONException for invalid JSON; missing fields read as "" or 0.
		JSONObject o = new JSONObject(jsonSkuDetails);
		mPrice = o.optString("price");
		// Price in millionths of the currency unit, e.g. 1990000 for 1.99; 0 when the field is
		// missing.
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
