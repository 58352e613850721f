/*
 * Stand-in for the licence server that the downloader library asks which expansion files the
 * player may fetch. The real server is not rebuilt; this one refuses every request.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.util.Log;

class LicenceServer
{
	static boolean isLicensed(String packageName, String publicKey)
	{
		Log.i("LicenceServer", "licence check of " + packageName + ": refused");
		return false;
	}
}
