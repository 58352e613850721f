/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.common.api;

/** An OAuth scope the player grants at sign-in. */
public final class Scope
{
	private final String mUri;

	public Scope(String uri)
	{
		mUri = uri;
	}

	@Override
	public String toString()
	{
		return mUri;
	}
}
