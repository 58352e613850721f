/*
 * Forwards named game events to Kontagent as custom events, building a parameter map from up to
 * three strings and an optional level and value. The activity, init and exit hooks only store the
 * activity or log.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

import com.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;

public class GameKontagent
{
	private static String TAG = "TTF-Kontagent";	

	private static Activity mActivity = null;
	
	static boolean mforceDebug = false;

	
	public GameKontagent(){
		if (mforceDebug) Log.d(TAG, "Create, mActivity=" + mActivity);
		

		
	}
	
	public static void exit(){
		
	}
	
	
	/**
	 * The level and value are sent only when their boolean flags are set, whatever the strings
	 * hold.
	 */
	public static void Kontagent_LogEvent( String evtName , String str1 ,String str2 ,String str3 ,
			boolean bLevel, String iLevelValue, boolean bValue,String iValue) {
		
		// The try block covers only the debug logging, so the map building and sending below run
		// outside it.
		try {
			if (mforceDebug) {
				Log.d(TAG, "LogEvent Event = " + evtName + " Param = " + str1 + " key = " + str2 + " key2 = " + str3);
				if ( bLevel )
					Log.d(TAG, "Level = " + iLevelValue);
				if ( bValue )
					Log.d(TAG, "Value = " + iValue);
			}
				
		} catch(Exception e) {
			Log.d(TAG, "exception has occured :- " + e.getMessage());
		} 
		
		// st2 and st3 are only sent when the preceding parameters are present
		Map<String,String> addParams = new HashMap<String,String>(); 
		// Each key is added only if all earlier strings are non-empty. For example, str1 "a", str2
		// "" and str3 "c" produce only st1.
		if ( str1.length() > 0 ) {
			addParams.put("st1", str1);
			if ( str2.length() > 0 ) {
				addParams.put("st2", str2);
				if ( str3.length() > 0 ) {
					addParams.put("st3", str3);
				}
			}
		}
		if ( bLevel ) {
			addParams.put("l", iLevelValue);
		}
		if ( bValue ) {
			addParams.put("v", iValue);
		}

		// Sends the event name with whatever parameters were collected, which may be an empty map.
		Kontagent.customEvent(evtName, addParams);
	

	}
	
	public static void init(){
		if (mforceDebug) Log.d(TAG, "init(), mActivity=" + mActivity);
		
	}
	
	public static void setActivity(Activity Act) {
		mActivity = Act;
		if (mforceDebug) Log.d(TAG, "setActivity() = " + mActivity);
	}
	
	
}
