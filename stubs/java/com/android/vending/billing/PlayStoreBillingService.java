/*
 * Stand-in for the Play Store's in-app billing service, which is not rebuilt. It answers as for a
 * player who has paid for nothing: billing is supported, nothing is owned, no product has details
 * and every buy request is refused. Only a test's own calls give it an owned item (addOwnedItem)
 * or a purchase screen to answer buy requests with (setPurchaseScreen).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	// purchase token -> { sku, purchase data, signature }
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	// purchaseData is the purchase's JSON (productId, purchaseToken, ...), signed by signature
	public synchronized void addOwnedItem(String purchaseData, String signature) throws JSONException
	{
		JSONObject purchase = new JSONObject(purchaseData);
		mOwned.put(purchase.getString("purchaseToken"),
				new String[] { purchase.getString("productId"), purchaseData, signature });
	}

	private PendingIntent mPurchaseScreen;

	public synchronized void setPurchaseScreen(PendingIntent purchaseScreen)
	{
		mPurchaseScreen = purchaseScreen;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle details = response(RESULT_OK);
		details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return details;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (mPurchaseScreen == null)
			return response(RESULT_BILLING_UNAVAILABLE);
		Bundle buy = response(RESULT_OK);
		buy.putParcelable("BUY_INTENT", mPurchaseScreen);
		return buy;
	}

	/**
	 * The type and continuation token are ignored and no INAPP_CONTINUATION_TOKEN is set, so every
	 * owned item comes in one page for any type; the Play Store filters by type and pages long
	 * lists.
	 */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : mOwned.values())
		{
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle purchases = response(RESULT_OK);
		purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return purchases;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
