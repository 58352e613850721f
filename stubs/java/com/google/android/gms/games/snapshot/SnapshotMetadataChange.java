/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	final String mDescription;

	private SnapshotMetadataChange(String description)
	{
		mDescription = description;
	}

	public static class Builder
	{
		private String mDescription;

		public Builder fromMetadata(SnapshotMetadata metadata)
		{
			// Copies only the description, while Play services also carries over the played time
			// and progress value.
			mDescription = metadata.mDescription;
			return this;
		}

		public Builder setDescription(String description)
		{
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(mDescription);
		}
	}
}
