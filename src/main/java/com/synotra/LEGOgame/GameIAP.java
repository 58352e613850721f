/*
 * Wraps an in-app billing helper in static methods that native game code calls through the
 * FromNative_ entry points. setActivity must run before init, because init builds the helper from
 * the stored activity. init starts an asynchronous chain: setup finishes, the inventory query
 * runs, and mGotInventoryListener stores mInventory and sets mConnected. A purchase starts in
 * FromNative_Purchase and returns through onActivityResult into mPurchaseFinishedListener.
 * Consumption reports to native code through mConsumeFinishedListener. All state lives in static
 * fields, and exit resets it.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.synotra.LEGOgame.util.IabHelper;
import com.synotra.LEGOgame.util.IabResult;
import com.synotra.LEGOgame.util.Inventory;
import com.synotra.LEGOgame.util.Purchase;

import java.util.ArrayList;

import org.json.JSONException;

public class GameIAP
{
	private static String TAG = "TTF-GameIAP";	

	private static Activity mActivity = null;
	/**
	 * Created by init and set to null by exit. Every listener returns early when it is null, so
	 * callbacks that arrive after exit change nothing.
	 */
	static IabHelper mHelper;
	/**
	 * Set to true only by the inventory listener and set to false by init and exit.
	 * FromNative_Consume and FromNative_Purchase do nothing while it is false.
	 */
	static boolean mConnected = false;
	static boolean mforceDebug = true;
	
	/**
	 * Request code handed to launchPurchaseFlow. The purchase result comes back through
	 * onActivityResult and handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Bounds every index check and every SKU loop. With 0, the loops run zero times and every
	 * non-negative index is rejected.
	 */
	static final int NUM_IAP_ITEMS = 0;
	
	static Inventory mInventory = null;
	/**
	 * Set by onActivityResult when the helper handled the result. It is read and cleared once by
	 * FromNative_NeedToCheckPurchase.
	 */
	static boolean mReturnedFromPurchaseFlow = false;
	/**
	 * Holds -1 when there is no purchase, otherwise the s_allSkus index of the last purchase that
	 * succeeded.
	 */
	static int mLastSuccessfulPurchase = -1;
	private static String[] s_allSkus = new String[0];
	
	/**
	 * Holds one slot per item. At most one slot is 1 at a time, and only while it is being passed
	 * to native code.
	 */
	static int[] consumedItemsTable = new int[NUM_IAP_ITEMS];	
	
	public GameIAP(){
		if (mforceDebug) Log.d("IAP", "Create object,mActivity=" + mActivity);
		
	}

	
	static void alert(String message) {

		if (mforceDebug) Log.d(TAG, "ALERT: " + message);
		
	}

	/**
	 * Logs at error level and then forwards the same message to alert.
	 */
	static void complain(String message) {
		if (mforceDebug) Log.e(TAG, "**** IAP Error: " + message);
		Log.e(TAG, "**** IAP Error: " + message);
		alert("Error: " + message);
	}
	
	
	/**
	 * Returns without effect unless setup has connected and an inventory is present. Otherwise it
	 * consumes the stored purchase when one exists.
	 */
	public static void FromNative_Consume() {		
		if (mforceDebug) Log.d("GameIAP", "FromNative_Consume");
		
		if (!mConnected)
		{
			if (mforceDebug) Log.d("GameIAP", "FromNative_Consume not connected, do nothing ");
			return;
		}
		if (mInventory == null)
		{
			if (mforceDebug) Log.d("GameIAP", "FromNative_Consume no Inventory , do nothing ");
			return;
		}
		
		
		// The wait screen is cleared again in mConsumeFinishedListener once consumption completes.
		setWaitScreen(true);	
		String sku = s_allSkus[2];
		Purchase initialPurchase = mInventory.getPurchase(sku);
		if (initialPurchase != null && verifyDeveloperPayload(initialPurchase)) {
			Log.d(TAG, "We have the ITEM. Consuming it.");
	
			mHelper.consumeAsync(mInventory.getPurchase(sku), mConsumeFinishedListener);
			return;
		}		
	}
	public static void FromNative_Exit() {
		if (mforceDebug) Log.d("GameIAP", "FromNative_Exit");
		exit();
	}
	
	// MUST be called after init is finished
	public static String FromNative_GetPrice(int index) {
		
		// Only an upper bound is checked. For example, with NUM_IAP_ITEMS at 0, index 0 gives 0 >=
		// 0, so an empty string is returned.
		if(index>=NUM_IAP_ITEMS){
			if (mforceDebug) Log.d("GameIAP", "FromNativeGetPrice_item out of range: " + index);
			return "";
		}
		String sku = s_allSkus[index];
		if (mforceDebug) Log.d("GameIAP", "FromNativeGetPrice_isItemPurchased :index " + index + ",SKU=" + sku);
		
		if(mInventory ==null){
			if (mforceDebug) Log.d("GameIAP", "FromNativeGetPrice_isItemPurchased null inventory");
			return "";
		}
		
		
		// parameters for query
		ArrayList<String> skuList = new ArrayList<String>();
		// Every known SKU is sent together with the one requested, so the helper gets the full
		// list for its price query.
		for(int i=0;i<NUM_IAP_ITEMS;i++){
			skuList.add( s_allSkus[i] );
		}
		
		
		String price = "";
		try {
			// Either failure ends in an empty string, the same value the range and inventory
			// checks return.
			price = mHelper.getPricesDev(skuList,sku);
		} catch (JSONException e) {
			if (mforceDebug) Log.d("GameIAP", "FromNativeGetPrice_isItemPurchased JSONException");
			return "";
		} catch (RemoteException e) {
			if (mforceDebug) Log.d("GameIAP", "FromNativeGetPrice_isItemPurchased RemoteException");
			return "";
		}
		
		
				
		return price;
	}
	
	public static void FromNative_Init() {
		if (mforceDebug) Log.d("GameIAP", "FromNative_Init");
		init();
	}
	
	/**
	 * All three must hold, which means init ran, exit has not, and an inventory query has
	 * completed.
	 */
	public static boolean FromNative_IsConnected() {

		boolean ret = false;
		if(mHelper!=null && mConnected== true && mInventory!=null ) 
			ret = true;
		
		if (mforceDebug) {
	
			
		}
		return ret;
	}
	
	/**
	 * An item counts as purchased when the inventory has a purchase for its SKU and
	 * verifyDeveloperPayload accepts it.
	 */
	public static boolean FromNative_IsItemPurchased(int index) {

		
		boolean bRet =  false;
		if(index>=NUM_IAP_ITEMS){
			if (mforceDebug) Log.d("GameIAP", "FromNative_item out of range: " + index);
			return bRet;
		}
		
		String sku = s_allSkus[index];
		
		if (mforceDebug) Log.d("GameIAP", "FromNative_isItemPurchased :index " + index + ",SKU=" + sku);
		
		if(mInventory ==null){
			if (mforceDebug) Log.d("GameIAP", "FromNative_isItemPurchased null inventory");
			return bRet;
		}
		
		
		// Check for our ITEM/SUBSCRIPTION.
		Purchase p_item = mInventory.getPurchase(sku);
		if ( p_item != null && verifyDeveloperPayload(p_item)) {
			if (mforceDebug) Log.d("GameIAP", "SKU purchased = " + sku);
			
			bRet = true ;
		}else{
			if (mforceDebug) Log.d("GameIAP", "SKU NOT purchased = " + sku );
		}	

		return bRet;
	}
	
	/**
	 * A one-shot flag: the first call after a handled activity result returns true and clears it,
	 * and later calls return false.
	 */
	public static boolean FromNative_NeedToCheckPurchase() {
		boolean bRet = false;
		if(mReturnedFromPurchaseFlow){
			if (mforceDebug) Log.d("GameIAP", "mReturnedFromPurchaseFlow TRUE");
			mReturnedFromPurchaseFlow = false;
			bRet = true;
		}
		return bRet;
	}
	
	public static void FromNative_Purchase(int index) {

		if(index>=NUM_IAP_ITEMS){
			if (mforceDebug) Log.d("GameIAP", "FromNative_Purchase _item out of range: " + index);
			return;
		}
		// Clearing the flag first keeps an earlier flow's result from being read as this purchase.
		mReturnedFromPurchaseFlow = false;
		
		String sku = s_allSkus[index];
		if (mforceDebug) Log.d("GameIAP", "FromNative_Purchase :index " + index + ",SKU=" + sku + "mInventory=" + mInventory);
		if (!mConnected)
		{
			if (mforceDebug) Log.d("GameIAP", "FromNative_Purchase not connected, do nothing ");
			return;
		}
		// Reset so native code cannot read an index from an earlier purchase while this flow is
		// running.
		mLastSuccessfulPurchase = -1;
		
		setWaitScreen(true);
		
		if (mforceDebug) Log.d("GameIAP", "Launching purchase flow for SKU:" + sku);
		// No developer payload is sent with the purchase
		String payload = "";
		
		// The result arrives asynchronously in mPurchaseFinishedListener after the activity result
		// is passed to the helper.
		mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
	 		
	}
	
	public static void updateUi() {

		
	}
	
	
	// Enables or disables the "please wait" screen.
		static void setWaitScreen(boolean set) {
			if (mforceDebug) Log.d(TAG, "Set waitscreen:" + set);
		}
	
	// Listener that's called when we finish querying the items and subscriptions we own
		static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			// Runs once an inventory query completes, started from the setup listener in init.
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				
				if (mforceDebug) Log.d(TAG, "Query inventory finished:inventory=" + inventory + ",helper=" + mHelper);
				
				// Consume any owned items first
				for(int i=0;i<NUM_IAP_ITEMS;i++){
					// Each owned SKU is consumed at once, and the consume listener reports it to
					// native code.
					String sku = s_allSkus[i];
					Purchase purchase = inventory.getPurchase(sku);
					if ( purchase != null && verifyDeveloperPayload(purchase)) {
						Log.d(TAG, "***********************************************************");
						Log.d(TAG, "***********************************************************");
						Log.d(TAG, "***********************************************************");
						Log.d(TAG, "Consuming  " + sku);
						Log.d(TAG, "***********************************************************");
						Log.d(TAG, "***********************************************************");
						Log.d(TAG, "***********************************************************");
						//we don't take further action on the item
						mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
					}
				}
				
				// The inventory and the connected flag are stored before the disposal and failure
				// checks, so a failed query still marks the class connected.
				mInventory = inventory;
				
				mConnected = true;
				
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
				
				// On failure the wait screen stays on, because the return comes before
				// setWaitScreen(false).
				if (result.isFailure()) {
					complain("Failed to query inventory: " + result);
					return;
				}
				
				if (mforceDebug) Log.d(TAG, "Query inventory was successful.");				
			
				updateUi();	
				setWaitScreen(false);
				
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			}
		};
	
		
		
		// Called when consumption is complete
		static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			// Consumption completes here, whether it was started by the inventory listener or by
			// FromNative_Consume.
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null) return;

				// Only a successful consumption reports to native code. Both outcomes clear the
				// wait screen and mLastSuccessfulPurchase.
				if (result.isSuccess()) {
					Log.d(TAG, "Consumption successful. Provisioning.");
					Log.d(TAG, "consumption OK.");
					
					// Tell the native side which item was consumed
					for(int i=0;i<NUM_IAP_ITEMS;i++){
						String sku = s_allSkus[i];
						if (purchase.getSku().equals(sku)) {
							Log.d(TAG, "***********************************************************");
							Log.d(TAG, "***********************************************************");
							Log.d(TAG, "Tell UIShopScreen we've consumed  " + sku);
							Log.d(TAG, "***********************************************************");
							Log.d(TAG, "***********************************************************");

							// The slot is set, the whole table is passed, and the slot is reset,
							// so each native call carries exactly one flagged item.
							consumedItemsTable[i] = 1;
							Fusion.nativeSetConsumedItems(consumedItemsTable);
							consumedItemsTable[i] = 0;
						}
					}

				}
				else {
					Log.d(TAG, "consumption Failed:." + result);
				}
				updateUi();
				setWaitScreen(false);
				mLastSuccessfulPurchase = -1;
				Log.d(TAG, "End consumption flow.");
			}
		};
		
		// Verifies the developer payload of a purchase.
		// We don't take the developer payload into account the implementation of this function.
		static boolean verifyDeveloperPayload(Purchase p) {
			// The payload is read but not compared, so the method returns true for every purchase.
			p.getDeveloperPayload();

			return true;
		}		
		
		/**
		 * Receives the result of launchPurchaseFlow and records which index was bought in
		 * mLastSuccessfulPurchase.
		 */
		static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
			{
				if (mforceDebug) Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
				// Returns early if exit disposed of the helper while the purchase flow was open.
				if (mHelper == null) return;
				
				if (result.isFailure()) 
				{
					complain("Error purchasing: " + result);
					setWaitScreen(false);
					return;
				}
				if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. Authenticity verification failed.");
					setWaitScreen(false);
					return;
				}
				
				Log.d(TAG, "Purchase successful.");
				
				// The purchased SKU is matched against the list, and the matching position becomes
				// mLastSuccessfulPurchase.
				for(int i=0;i<NUM_IAP_ITEMS;i++){
					String sku = s_allSkus[i];
					if (purchase.getSku().equals(sku)) {
						mLastSuccessfulPurchase = i;	
						Log.d(TAG, "PURCHASE SUCCESS index=" + "mLastSuccessfulPurchase" + "sku=" + sku);
					}
				}
				
				
				updateUi();
				setWaitScreen(false);
				
			}
		};		
		
	/**
	 * Must be forwarded from the activity's own result callback so that the helper can finish a
	 * purchase flow. It returns whether the helper handled the result.
	 */
	public static boolean  onActivityResult( int requestCode, int resultCode, Intent data)	{
		
		// Pass on the activity result to the helper for handling
		Log.d(TAG, "onActivityResult ");
		
		boolean bRet = false;
		if(mHelper !=null){
			
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d(TAG, "onActivityResult NOT handled by IABUtil.");
			}
			else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
				bRet = true;
				// Marks the purchase result as ready for native code to collect through
				// FromNative_NeedToCheckPurchase.
				mReturnedFromPurchaseFlow = true;
			}
		}
		return bRet;
	}
	
	public static void setActivity(Activity Act) {
		mActivity = Act;
		if (mforceDebug) Log.d("GameIAP", "setActivity = " + mActivity);
	}
	
	/**
	 * Disposes of the helper and clears the state, so listeners that arrive later find a null
	 * helper and return.
	 */
	public static void exit(){
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		
		mLastSuccessfulPurchase = -1;
		mInventory = null;
		mConnected = false;
	}
	

	
	/**
	 * Resets the connection state and builds a new helper. Setup and the inventory query then
	 * continue in callbacks.
	 */
	public static void init(){
		
	
		
		mConnected = false;
		mLastSuccessfulPurchase = -1;		
		if (mforceDebug) Log.d(TAG, "Setup, mActivity = " + mActivity);
	
		
		if (mforceDebug) Log.d(TAG, "***********************************************************");
		if (mforceDebug) Log.d(TAG, "*                                                         *");
		if (mforceDebug) Log.d(TAG, "* TTF IAP init()                                          *");
		if (mforceDebug) Log.d(TAG, "*                                                         *");
		if (mforceDebug) Log.d(TAG, "***********************************************************");
		
		
		// This key string is passed unchanged to the IabHelper constructor.
		String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";		
		
		if (mforceDebug) Log.d(TAG, "Creating IAB helper");
		// Uses mActivity, so setActivity has to be called before init.
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		if (mforceDebug) Log.d(TAG, "IAB helper created");
		
		// enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		if (mforceDebug) Log.d(TAG, "Start asynchronous setup");
		// The listener checks the result before it checks for disposal, so a failed setup is
		// reported even after exit.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (mforceDebug) Log.d(TAG, "Setup finished.");
				
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				
				if (mforceDebug) Log.d(TAG, "Setup successful. Querying inventory.");
				
				// clear mInventory until the new query has finished
				mInventory = null;
				
				// mInventory stays null until mGotInventoryListener runs, so price and ownership
				// queries return defaults until then.
				mHelper.queryInventoryAsync(mGotInventoryListener);
				
			}
		});	
		
	}

}
