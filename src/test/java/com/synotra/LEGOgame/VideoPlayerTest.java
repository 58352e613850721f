/*
 * Plays a video over a launched game and checks that the overlay, the second child of the content
 * frame, shows during playback. It also checks that immersive mode is set again and that back
 * hides the overlay.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.wb.goog.legojurassicworld.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{
	@Test
	public void videoPlaysOverTheGameAndBackStopsIt() throws Exception
	{
		Device.layExpansionFile("a.txt", "a");
		GameActivity game = Device.launch(null);
		View overlay = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
		View decor = game.getWindow().getDecorView();
		assertEquals(View.GONE, overlay.getVisibility());

		// The device holds a ten second video
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Clearing the flags first lets the check below show that playVideo itself turns immersive
		// sticky back on.
		decor.setSystemUiVisibility(0);
		GameGLSurfaceView.GameVideoPlayer.playVideo("/sdcard/intro.mp4");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		game.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
	}
}
