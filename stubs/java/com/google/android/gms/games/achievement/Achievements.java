/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements
{
	// Logs the unlock, as the stand-in has no server to send it to
	public void unlock(GoogleApiClient client, String id)
	{
		Log.i("GamesAchievements", "unlock " + id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
