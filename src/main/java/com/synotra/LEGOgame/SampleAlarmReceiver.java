/*
 * Receives the downloader's alarm broadcast and asks DownloaderClientMarshaller to start
 * SampleDownloaderService when the download still needs it, passing along the PendingIntent
 * carried in the intent.
 */
package com.synotra.LEGOgame;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the expansion file download service when the downloader's alarm fires.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
	private static String TAG = "TTF-SampleAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The extra may be absent, as with the bare intent in ExpansionFilesTest, and the
			// service is still started then.
			PendingIntent notificationClient = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, notificationClient,
					SampleDownloaderService.class);
		} catch (NameNotFoundException e) {
			// When the package lookup fails, the error is only logged and the broadcast ends
			// without starting the service.
			Log.e(TAG, "Cannot find own package", e);
		}
	}
}
