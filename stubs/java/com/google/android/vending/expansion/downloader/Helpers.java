/*
 * Stand-in for the expansion-file downloader library (see IDownloaderClient).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers
{
	public static String getExpansionAPKFileName(Context context, boolean isMain, int versionCode)
	{
		return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	// The shared storage's Android/obb/<package> folder
	public static String getSaveFilePath(Context context)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName();
	}

	// True when the file is in the save folder with the given size; a mismatch is deleted when asked
	public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(getSaveFilePath(context), fileName);
		if (file.exists())
		{
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}

	// bytes per millisecond as kilobytes per second
	public static String getSpeedString(float bytesPerMillisecond)
	{
		// The decimal mark is always a point, while the library formats with the device's locale.
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	// milliseconds as h:mm:ss, or m:ss under an hour
	public static String getTimeRemaining(long durationInMilliseconds)
	{
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600)
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	// bytes as "done MB/total MB"
	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format(Locale.US, "%.2fMB/%.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		switch (state)
		{
			case IDownloaderClient.STATE_IDLE: return R.string.state_idle;
			case IDownloaderClient.STATE_FETCHING_URL: return R.string.state_fetching_url;
			case IDownloaderClient.STATE_CONNECTING: return R.string.state_connecting;
			case IDownloaderClient.STATE_DOWNLOADING: return R.string.state_downloading;
			case IDownloaderClient.STATE_COMPLETED: return R.string.state_completed;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION: return R.string.state_paused_need_cellular_permission;
			case IDownloaderClient.STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard_unavailable;
			case IDownloaderClient.STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
			case IDownloaderClient.STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
			case IDownloaderClient.STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
			case IDownloaderClient.STATE_FAILED: return R.string.state_failed;
			default: return R.string.state_unknown;
		}
	}
}
