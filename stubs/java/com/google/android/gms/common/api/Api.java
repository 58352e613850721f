/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.common.api;

/** Names one of the services a client asks for. */
public final class Api
{
	private final String mName;

	public Api(String name)
	{
		mName = name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
