/*
 * Holds static state for an event-reporting interface: a stored activity, an enabled flag, and the
 * name and parameters of the event being built. Apart from setActivity, only Swrve_NewEvent
 * changes that state; adding parameters, sending, and the currency and item calls do nothing here.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GameSwrve {
	private static String TAG = "TTF-Swrve";
	private static Activity mActivity;

	static boolean enabled = false;
	static String eventName;
	static Map<String, String> eventParams = new HashMap<String, String>();

	public static void setActivity(Activity activity) {
		mActivity = activity;
		Log.d(TAG, "setActivity() = " + mActivity);
	}

	public GameSwrve() {
		Log.d(TAG, "Create, mActivity = " + mActivity);
	}

	public static void init() {
		Log.d(TAG, "init(), mActivity = " + mActivity);
	}

	public static void exit() {
	}

	/**
	 * Replaces the event name and empties the shared parameter map, so parameters from an earlier
	 * event never carry over into the new one.
	 */
	public static void Swrve_NewEvent(String eventName) {
		GameSwrve.eventName = eventName;
		eventParams.clear();
	}

	public static void Swrve_AddParam(String key, String value) {
	}

	public static void Swrve_SendEvent() {
	}

	public static void Swrve_AwardVirtualCurrency(final String name,
			final double quantity) {
	}

	public static void Swrve_PurchaseVirtualItem(final String resourcename,
			final String category, final int price, final int quantity) {
	}
}
