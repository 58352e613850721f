/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_SIGN_IN_FAILED = 10002;
}
