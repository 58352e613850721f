/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
	private byte[] mBytes;

	SnapshotContents(byte[] bytes)
	{
		mBytes = bytes.clone();
	}

	public byte[] readFully() throws IOException
	{
		return mBytes.clone();
	}

	public boolean writeBytes(byte[] content)
	{
		mBytes = content.clone();
		// Always reports success, while Play services can return false when the write fails.
		return true;
	}
}
