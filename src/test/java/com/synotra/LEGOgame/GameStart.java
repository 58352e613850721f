package com.synotra.LEGOgame;

import android.util.Log;

import com.wb.goog.legojurassicworld.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game in Robolectric as a device would hold it, printing the log:
 * mvn -B test -Dtest=GameStart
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
}
