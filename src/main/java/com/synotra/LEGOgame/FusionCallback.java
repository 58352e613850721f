package com.synotra.LEGOgame;

import android.util.Log;

import java.util.Locale;

class FusionCallback 
{
	private static String TAG = "TTF-FusionCallbacks";
    
	/**
	 * Returns the default locale such as "en_US", and never returns null.
	 */
	public static String GetCurrentLanguageCountryCode() 
	{
		String callbackReturnFromJNI = "";
	
		try 
		{
			// Get the default locale and return it.
			Locale currentLocale = Locale.getDefault();
			    
			Log.d(TAG, "Locale getDefault() = " + Locale.getDefault());
			Log.d(TAG, "Locale toString() = " + currentLocale.toString());
			// ISO3 lookups can throw MissingResourceException, so the locale is kept before them
			callbackReturnFromJNI = currentLocale.toString();
			Log.d(TAG, "Locale getISO3Language() = " + currentLocale.getISO3Language());
			Log.d(TAG, "Locale getISO3Country() = " + currentLocale.getISO3Country());
		}
		catch( Exception e) 
		{
			Log.d(TAG, "Locale Exception!!!");
		}
	    
		return callbackReturnFromJNI;
	}

}
