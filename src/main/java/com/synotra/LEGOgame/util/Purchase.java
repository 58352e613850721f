/*
 * Parses the purchase JSON once in the constructor and keeps the sku, token and developer payload
 * along with the raw text, which toString shows.
 */
package com.synotra.LEGOgame.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data (JSON) that the billing service returns.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;
	private final String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// productId is required: getString throws JSONException when it is missing, which
		// IabHelper reports as a bad response.
		mSku = json.getString("productId");
		// optString gives "" for a missing token or payload, and consumeAsync treats an empty
		// token as missing.
		mToken = json.optString("purchaseToken");
		mDeveloperPayload = json.optString("developerPayload");
		mOriginalJson = jsonPurchaseInfo;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
