package com.synotra.LEGOgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.wb.goog.legojurassicworld.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GPlusLoginTest
{
	private GameActivity game;

	@Before
	public void startGame() throws Exception
	{
		// The expansion file is laid before launch, so the activity starts the game rather than
		// the download screen that GameStart's withoutExpansionFile reaches.
		Device.layExpansionFile("a.txt", "a");
		game = Device.launch(null);
	}

	private void signIn()
	{
		// OnStart begins the connection, and idling the main looper runs the connect task that was
		// posted, after which the state reads as connected.
		GPlusLogin.FromNative_OnStart();
		ShadowLooper.idleMainLooper();
	}

	private void activityResult(int requestCode, int resultCode)
	{
		// Delivers a result as the system would on return from another activity, with a null data
		// Intent, so only the two codes steer the outcome.
		ReflectionHelpers.callInstanceMethod(game, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null));
	}

	// The engine calls the save methods from its own thread
	private static <T> T onEngineThread(Callable<T> call) throws Exception
	{
		// The join below orders the worker's add before this read, so a plain list is enough to
		// carry the value out. If the call throws, the wrapped exception ends the thread uncaught,
		// the list stays empty and get(0) throws IndexOutOfBoundsException.
		List<T> result = new ArrayList<T>();
		Thread thread = new Thread(() -> {
			try
			{
				result.add(call.call());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		thread.start();
		thread.join();
		return result.get(0);
	}

	@Test
	public void signInThenCancelledResolutionThenSignOut()
	{
		signIn();
		assertEquals(2, GPlusLogin.FromNative_GetConnectionState());
		assertTrue(GPlusLogin.FromNative_IsGPlusConnected());

		activityResult(9000, Activity.RESULT_CANCELED);
		assertEquals(1, GPlusLogin.FromNative_GetConnectionState());

		GPlusLogin.FromNative_OnStop();
		assertFalse(GPlusLogin.FromNative_IsGPlusConnected());
	}

	@Test
	public void resolutionResultsFinishOrRetryTheConnection()
	{
		// A failed sign-in leaves state 3, while RESULT_OK retries: the state reads 0 until the
		// looper runs the posted connect, then 2.
		activityResult(9000, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED);
		assertEquals("failed: not connected", 3, GPlusLogin.FromNative_GetConnectionState());

		activityResult(9000, Activity.RESULT_OK);
		assertEquals("resolved: connecting", 0, GPlusLogin.FromNative_GetConnectionState());
		ShadowLooper.idleMainLooper();
		assertEquals(2, GPlusLogin.FromNative_GetConnectionState());

		// RC_UNUSED is also the request code of the achievements screen at the end of the file,
		// and a reconnect-required result under it drops the connection.
		activityResult(GPlusLogin.RC_UNUSED, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
		assertFalse(GPlusLogin.FromNative_IsGPlusConnected());
	}

	@Test
	public void cloudSaveIsWrittenCheckedAndReadBack() throws Exception
	{
		signIn();
		byte[] saved = "level 7, 1200 studs".getBytes();
		byte[] buffer = new byte[saved.length];

		assertEquals(0, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Write("slot1", saved, saved.length)));
		assertEquals(0, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Check("slot1")));
		assertEquals(0, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Read("slot1", buffer, saved.length)));
		assertArrayEquals(saved, buffer);
		// A second read of the same slot must still succeed, so reading does not use the save up.
		assertEquals("read again", 0, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Read("slot1", buffer, saved.length)));
		// The timestamp is two digits, two digits and a four-digit year, a space, then the time
		// with AM or PM joined on without a space.
		assertTrue(GPlusLogin.FromNative_SaveGame_GetTimeStamp().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d(AM|PM)"));
	}

	@Test
	public void cloudSaveErrors() throws Exception
	{
		signIn();
		byte[] saved = { 1, 2, 3 };
		byte[] buffer = new byte[8];
		onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Write("slot2", saved, saved.length));

		// Asking for 8 bytes of a 3-byte save returns 2 and leaves the buffer all zeros, and
		// asking for exactly 3 then succeeds. Code 3 means an unknown slot, and code 1 covers both
		// a main-thread call and a lost connection.
		assertEquals("size mismatch", 2, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Read("slot2", buffer, 8)));
		assertArrayEquals(new byte[8], buffer);
		assertEquals("read after a mismatch", 0, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Read("slot2", buffer, 3)));
		assertEquals("missing save", 3, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Check("none")));
		assertEquals("main thread", 1, GPlusLogin.FromNative_SaveGame_Check("slot2"));

		GPlusLogin.FromNative_OnStop();
		assertEquals("not connected", 1, (int) onEngineThread(() -> GPlusLogin.FromNative_SaveGame_Read("slot2", buffer, 3)));
	}

	@Test
	public void achievementsUnlockByTheMappingTableAndShow()
	{
		signIn();
		GPlusLogin.FromNative_OnUnlock(1);
		GPlusLogin.FromNative_OnUnlock(0);
		// Of these three indices only one yields an unlock line under GamesAchievements, so the
		// others unlock nothing.
		GPlusLogin.FromNative_OnUnlock(47);

		assertEquals(1, ShadowLog.getLogsForTag("GamesAchievements").size());
		assertEquals("unlock CgkI-vuYtaYOEAIQAA", ShadowLog.getLogsForTag("GamesAchievements").get(0).msg);

		GPlusLogin.FromNative_OnShow();
		IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GPlusLogin.RC_UNUSED, shown.requestCode);
	}

	@Test
	public void playServicesAreAvailable()
	{
		assertTrue(game.checkGooglePlayServicesAvailable());
	}
}
