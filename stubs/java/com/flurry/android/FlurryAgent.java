/*
 * Stand-in for the Flurry analytics library (the served versions lack onStartSession(Context,
 * String)). Analytics are not rebuilt: each call writes one log line and nothing is sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String eventId)
	{
		Log.i(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}
}
