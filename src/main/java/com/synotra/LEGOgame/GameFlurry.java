/*
 * Forwards analytics events from the game to FlurryAgent as plain events or as events with one
 * parameter, logging each call when mforceDebug is set. The stored activity appears only in those
 * debug logs.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GameFlurry {

	// Debugging
	private static String TAG = "TTF-Flurry";
	/**
	 * When true, every call also writes a debug log line.
	 */
	static boolean mforceDebug = false;

	// Local state
	private static Activity mActivity = null;

	public GameFlurry() {
		if (mforceDebug) {
			Log.d(TAG, "Create, mActivity=" + mActivity);
		}
	}

	// initialize
	public static void init() {
		if (mforceDebug) {
			Log.d(TAG, "init(), mActivity=" + mActivity);
		}
	}

	// exit
	public static void exit() {

	}

	public static void Flurry_LogEvent(String strEvent) {
		if (mforceDebug) {
			Log.d(TAG, "LogEvent " + strEvent);
		}

		FlurryAgent.logEvent(strEvent);
	}

	public static void Flurry_LogEventParam1(String strEvent, String strParam,
			String strValue) {

		if (mforceDebug) {
			Log.d(TAG, "LogEventParam1 " + strEvent + " " + strParam + " "
					+ strValue);
		}

		// Each event carries exactly one parameter; a null parameter name or value goes into the
		// map as given.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(strParam, strValue);

		FlurryAgent.logEvent(strEvent, articleParams);
	}

	/**
	 * Stores the activity for the debug logs; event logging does not read it.
	 */
	public static void setActivity(Activity a) {
		mActivity = a;
		if (mforceDebug) {
			Log.d(TAG, "setActivity() = " + mActivity);
		}
	}

}
