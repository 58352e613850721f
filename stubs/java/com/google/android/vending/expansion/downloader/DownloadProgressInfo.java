/*
 * Stand-in for the expansion-file downloader library (see IDownloaderClient).
 */
package com.google.android.vending.expansion.downloader;

/** A download's progress: bytes, milliseconds left and the speed in bytes per millisecond. */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
