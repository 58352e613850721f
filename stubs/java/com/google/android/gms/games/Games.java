/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.games;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games
{
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Snapshots Snapshots = new Snapshots();
	public static final Achievements Achievements = new Achievements();

	// Achievement pop-ups would show over this view; the stand-in shows none
	public static void setViewForPopups(GoogleApiClient client, View view)
	{
	}

	// The game's id from the manifest's meta-data, or null when it has none
	public static String getAppId(GoogleApiClient client)
	{
		try
		{
			ApplicationInfo info = client.getContext().getPackageManager().getApplicationInfo(
					client.getContext().getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("com.google.android.gms.games.APP_ID");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
