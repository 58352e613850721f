/*
 * Wraps the Play Store's billing service binder. startSetup binds it and must have connected
 * before any other call, since all of them use mService. Inventory queries and consumes run on new
 * threads and report through mMainHandler, while getPricesDev blocks its caller.
 * launchPurchaseFlow opens the store's buy screen, and the activity must pass that screen's result
 * back through handleActivityResult. Only one purchase flow is tracked at a time, in mRequestCode
 * and mPurchaseListener, and dispose unbinds the service and clears them.
 */
package com.synotra.LEGOgame.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (version 3) for GameIAP. Asynchronous work runs
 * on a background thread; its listeners are called on the main thread. Each purchase's data must
 * verify against its signature with the app's public key.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Sent with every service call; setup reports failure unless the service supports this version
	 * for in-app items.
	 */
	static final int API_VERSION = 3;
	/**
	 * Only one-time in-app items are handled; every service call passes this type.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";

	// The billing service's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own failures
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	// Bundle and Intent keys of the billing service
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Carries results from the background threads to the main thread, so listeners may update
	 * views.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set when the binder connects and cleared on disconnect or dispose; the other calls use it
	 * without a null check, so setup must have connected first.
	 */
	private IInAppBillingService mService;
	/**
	 * Non-null only while bound, so dispose unbinds at most once.
	 */
	private ServiceConnection mServiceConn;

	// The purchase flow waiting for its activity result
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context lets the binding outlive the activity that created the helper.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	// Binds the Play Store's billing service and checks that it supports in-app items
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			// Called on the main thread once binding connects; apart from a failed bind below,
			// this is the only place the setup listener is called.
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// asInterface yields null for a null binder, which is reported as billing
				// unavailable.
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					// Any code other than 0 becomes the result's response unchanged, so the
					// listener sees the store's own reason.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					logDebug("isBillingSupported: " + response);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "In-app billing v3 is not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				// Calls fail until the service reconnects, and a reconnect runs onServiceConnected
				// again, calling the setup listener a second time.
				mService = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// A false return means no billing service could be bound; the connection is dropped so
		// dispose does not unbind it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// The listener is cleared as well, so a late activity result is ignored by
		// handleActivityResult.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	// Reads the owned items; the inventory is null when the query fails
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// getPurchases blocks on the store, so each query runs on a thread of its own.
		new Thread(new Runnable() {
			public void run() {
				// queryPurchases fills this even on a failure, but it is handed out only on
				// success.
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inventory);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						// Purchases read before a failure are dropped: a failure on a later page
						// gives null, not a partial inventory.
						listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads owned items page by page: each call returns a page and a continuation token, and the
	 * next call passes that token. Example: a first page ending with token "t" and a second page
	 * with none make two calls, the second passing "t".
	 */
	private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory (querying owned items).");

			ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// Both lists are needed because the signature at index i signs the data string at
			// index i.
			if (dataList == null || signatureList == null)
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() lacks its lists.");

			// signatureList must be at least as long as dataList. Purchases that fail verification
			// are logged and left out, so the inventory holds only verified items.
			for (int i = 0; i < dataList.size(); i++) {
				if (verifyPurchase(dataList.get(i), signatureList.get(i)))
					inventory.addPurchase(new Purchase(dataList.get(i)));
				else
					Log.w(TAG, "Purchase signature verification FAILED, item not added: " + dataList.get(i));
			}
			// A null or empty token ends the loop.
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && continueToken.length() > 0);

		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	// The price of sku among the details of skus, or "" when it has none
	public String getPricesDev(ArrayList<String> skus, String sku) throws JSONException, RemoteException {
		// The getSkuDetails binder call below blocks the calling thread until the store answers.
		Bundle query = new Bundle();
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		// A failure code and a missing list both give "", the same as a sku that is not found, so
		// callers cannot tell them apart.
		if (details.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK || detailsList == null)
			return "";

		for (String json : detailsList) {
			JSONObject product = new JSONObject(json);
			// Each detail must have a productId, and the matching one must have a price, or
			// getString throws JSONException to the caller.
			if (sku.equals(product.getString("productId")))
				return product.getString("price");
		}
		return "";
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Recorded before the buy screen opens, since the result can only be matched against
			// them; a second flow overwrites the first one's listener, which then never hears
			// back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes later to the activity's onActivityResult, which must hand it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The flow never started, so no activity result will come for it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// This RemoteException comes from getBuyIntent, before any flow state is recorded.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	// Finishes the purchase flow; false when the result is not that of a purchase flow of this helper
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Clearing the listener before calling it means a repeated result with the same code
		// returns false.
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing code counts as 0, so the outcome then rests on resultCode and the signature
		// check.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// The store's code goes to the listener unchanged. Example: resultCode RESULT_OK with
		// response 7 reports 7.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed."), null);
		} else {
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseData));
			} catch (JSONException e) {
				// The data verified but lacks a productId or is not JSON, so no Purchase can be
				// built.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// consumePurchase blocks on the store, so it runs on a thread of its own; the listener is
		// always called on the main thread with the purchase it was given.
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				String token = purchase.getToken();
				// Purchase uses optString, so a missing token arrives as "" and is caught here
				// before any store call.
				if (token == null || token.length() == 0) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku " + purchase.getSku());
				} else {
					try {
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
					}
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	// True when the purchase data verifies against its signature with the app's public key
	private boolean verifyPurchase(String purchaseData, String signature) {
		try {
			// The key is decoded and parsed on every call; a malformed key or signature, or any
			// other exception, makes verification return false rather than throw.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// getBytes uses the platform charset, which on Android is UTF-8.
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}
}
