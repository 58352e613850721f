/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive
{
	public static final Api API = new Api("Drive.API");
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
