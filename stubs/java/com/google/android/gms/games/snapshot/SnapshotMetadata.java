/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	final long mLastModifiedTimestamp;
	final String mDescription;

	SnapshotMetadata(long lastModifiedTimestamp, String description)
	{
		mLastModifiedTimestamp = lastModifiedTimestamp;
		mDescription = description;
	}

	public long getLastModifiedTimestamp()
	{
		return mLastModifiedTimestamp;
	}
}
