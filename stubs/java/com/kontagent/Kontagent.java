/*
 * Stand-in for the Kontagent analytics library, which no reachable registry serves. Analytics are
 * not rebuilt: each call writes one log line and nothing is sent.
 */
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Kontagent
{
	private static final String TAG = "Kontagent";

	public static void enableDebug()
	{
		Log.i(TAG, "enableDebug");
	}

	public static void startSession(String apiKey, Context context, String mode)
	{
		Log.i(TAG, "startSession " + apiKey + " " + mode);
	}

	public static void sendDeviceInformation(Map<String, String> values)
	{
		Log.i(TAG, "sendDeviceInformation " + values);
	}

	public static void stopSession()
	{
		Log.i(TAG, "stopSession");
	}

	// The parameters are logged in key order
	public static void customEvent(String eventName, Map<String, String> parameters)
	{
		Log.i(TAG, "customEvent " + eventName + " " + new TreeMap<String, String>(parameters));
	}
}
