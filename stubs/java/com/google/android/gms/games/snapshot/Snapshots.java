/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Saved games, kept in memory for the process; a single store has no conflicts. An opened saved
 * game stays open until it is committed or discarded, and another open of it fails meanwhile.
 */
public class Snapshots
{
	public interface OpenSnapshotResult extends Result
	{
		Snapshot getSnapshot();

		String getConflictId();
	}

	public interface CommitSnapshotResult extends Result
	{
	}

	private static class Saved
	{
		final byte[] bytes;
		final SnapshotMetadata metadata;

		Saved(byte[] bytes, SnapshotMetadata metadata)
		{
			this.bytes = bytes;
			this.metadata = metadata;
		}
	}

	private final Map<String, Saved> mSaves = new HashMap<String, Saved>();
	private final Set<String> mOpen = new HashSet<String>();

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, final String name, final boolean createIfNotFound)
	{
		return new PendingResult<OpenSnapshotResult>(new Callable<OpenSnapshotResult>()
		{
			public OpenSnapshotResult call()
			{
				synchronized (mSaves)
				{
					Saved saved = mSaves.get(name);
					if (saved == null && createIfNotFound)
						mSaves.put(name, saved = new Saved(new byte[0], new SnapshotMetadata(System.currentTimeMillis(), null)));
					if (saved == null)
						return openResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null);
					if (!mOpen.add(name))
						return openResult(GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, null);
					return openResult(GamesStatusCodes.STATUS_OK, new Snapshot(name, saved.bytes, saved.metadata));
				}
			}
		});
	}

	// Stores what was written, with the commit's time as the last modification
	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, final Snapshot snapshot,
			final SnapshotMetadataChange change)
	{
		return new PendingResult<CommitSnapshotResult>(new Callable<CommitSnapshotResult>()
		{
			public CommitSnapshotResult call() throws IOException
			{
				synchronized (mSaves)
				{
					mOpen.remove(snapshot.mName);
					mSaves.put(snapshot.mName, new Saved(snapshot.getSnapshotContents().readFully(),
							new SnapshotMetadata(System.currentTimeMillis(), change.mDescription)));
				}
				return new CommitSnapshotResult()
				{
					public Status getStatus()
					{
						return new Status(GamesStatusCodes.STATUS_OK);
					}
				};
			}
		});
	}

	public void discardAndClose(GoogleApiClient client, Snapshot snapshot)
	{
		synchronized (mSaves)
		{
			mOpen.remove(snapshot.mName);
		}
	}

	// Keeps the given version; the store never reports a conflict, so this only reopens it
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		// Bytes written to the given snapshot are dropped and the stored version is reopened,
		// while Play services keeps the given snapshot's contents as the resolved save.
		return open(client, snapshot.mName, false);
	}

	private static OpenSnapshotResult openResult(final int statusCode, final Snapshot snapshot)
	{
		return new OpenSnapshotResult()
		{
			public Status getStatus()
			{
				return new Status(statusCode);
			}

			public Snapshot getSnapshot()
			{
				return snapshot;
			}

			public String getConflictId()
			{
				return null;
			}
		};
	}
}
