/*
 * Two runnable start-ups that print the whole log to standard output instead of asserting
 * anything. The first runs with game data and a Play Store registered. The second runs without the
 * expansion file, and there the downloader service is driven by hand.
 */
package com.synotra.LEGOgame;

import android.util.Log;

import android.widget.TextView;

import com.wb.goog.legojurassicworld.GameActivity;
import com.wb.goog.legojurassicworld.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game in Robolectric as a device would hold it, printing the log:
 * mvn -B test -Dtest=GameStart#start
 * or, without its expansion file, to the download screen:
 * mvn -B test -Dtest=GameStart#withoutExpansionFile
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Device.layExpansionFile("data/readme.txt", "game data");
		Device.registerPlayStore();
		GameActivity game = Device.launch(null);
		Log.i("GameStart", "GameActivity created, showing " + game.findViewById(android.R.id.content).getClass().getSimpleName()
				+ " > " + ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
	}

	@Test
	public void withoutExpansionFile()
	{
		ShadowLog.stream = System.out;
		// The one-slot array receives the downloader service that launchWithoutExpansionFile
		// creates.
		SampleDownloaderService[] service = new SampleDownloaderService[1];
		GameActivity game = Device.launchWithoutExpansionFile(service);
		// Robolectric does not run started services itself, so onStartCommand is called here with
		// flags 0 and start id 1. The looper then idles so the status text can update.
		service[0].onStartCommand(game.getIntent(), 0, 1);
		ShadowLooper.idleMainLooper();
		Log.i("GameStart", "download screen: " + ((TextView) game.findViewById(R.id.statusText)).getText());
	}
}
