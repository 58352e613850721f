/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games.snapshot;

/** An opened saved game: its name, what it holds and its metadata. */
public class Snapshot
{
	final String mName;
	private final SnapshotContents mContents;
	private final SnapshotMetadata mMetadata;

	Snapshot(String name, byte[] bytes, SnapshotMetadata metadata)
	{
		mName = name;
		mContents = new SnapshotContents(bytes);
		mMetadata = metadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return mContents;
	}

	public SnapshotMetadata getMetadata()
	{
		return mMetadata;
	}
}
