/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.common.api;

public final class Status
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public boolean isSuccess()
	{
		// Only 0 counts as success here, while Play services also counts negative status codes as
		// success.
		return mStatusCode == 0;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	@Override
	public String toString()
	{
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
