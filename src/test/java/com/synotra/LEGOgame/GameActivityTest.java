/*
 * Launches a fresh GameActivity for each test, with a level extra, and checks what it hands the
 * engine through the lines that Device.engineLog records. It also checks the views, dialogs and
 * window flags the activity drives. The signature test instead builds its own GameApplication on
 * the shared Robolectric application.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.wb.goog.legojurassicworld.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	private GameActivity game;

	@Before
	public void startGame() throws Exception
	{
		Device.layExpansionFile("data/a.txt", "a");
		Bundle extras = new Bundle();
		extras.putString("level", "3");
		game = Device.launch(extras);
	}

	@Test
	public void startHandsTheEngineItsSettingsAndShowsTheGameView()
	{
		// The one extra level=3 must reach the engine as -level 3 with a trailing space, all in
		// quotes.
		assertTrue(Device.engineLog().contains("nativeSetCommandLine \"-level 3 \""));
		assertTrue(Device.engineLog().contains("nativeSetWritePath " + game.getExternalFilesDir(null)));
		assertTrue(Device.engineLog().contains("nativeSetSavePath " + game.getFilesDir()));
		assertTrue(Device.engineLog().contains("nativeSetCachePath " + game.getCacheDir()));
		assertTrue(Device.engineLog().stream().anyMatch(line -> line.startsWith("nativeSetDeviceStrings model=")));
		// The GL view must be the first child of the content frame; VideoPlayerTest finds the
		// video overlay as the second.
		View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof GameGLSurfaceView);
	}

	@Test
	public void signatureCheckRefusesAForeignSignature()
	{
		Application app = Device.app();
		// Replaces the package's signing certificate with a foreign one. It then attaches the
		// Robolectric application as base context through Application's hidden attach, so onCreate
		// can read the package manager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		GameApplication application = new GameApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, application, "attach", ClassParameter.from(Context.class, app));

		assertThrows(ArithmeticException.class, application::onCreate);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backClosesTheActivityWhenTheEngineAllows()
	{
		game.onBackPressed();

		// The engine's answer is logged after the arrow, and with true the activity must be
		// finishing.
		assertTrue(Device.engineLog().contains("nativeBackButtonPressed -> true"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void alertDialogHandsThePressedButtonToTheEngine()
	{
		View glView = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		game.ShowAlertDialog("T", "M", "Yes", "No");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The GL view is hidden while the dialog is up and shown again once a button press reaches
		// the engine; the negative button answers 1.
		assertEquals(View.GONE, glView.getVisibility());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Device.engineLog().contains("nativeSetAlertDialogResponse 1"));
		assertEquals(View.VISIBLE, glView.getVisibility());

		// An empty negative label gives a one-button dialog: the negative button exists but is
		// GONE.
		game.ShowAlertDialog("T", "M", "OK", "");
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void networkConnectionOverWifiOrNone()
	{
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments are detailed state, type Wi-Fi, subtype 0, available and state; clearing the
		// active network afterwards must read as no connection.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(game.hasNetworkConnection());

		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(game.hasNetworkConnection());
	}

	@Test
	public void engineGetsTheDefaultLocale()
	{
		Locale before = Locale.getDefault();
		// France's locale must reach the engine as fr_FR, language and country joined by an
		// underscore. The finally block puts the old default back, because Locale's default is
		// shared by the whole JVM.
		Locale.setDefault(Locale.FRANCE);
		try
		{
			assertEquals("fr_FR", FusionCallback.GetCurrentLanguageCountryCode());
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	@Test
	public void fullScreenModeComesBackFiveSecondsAfterTheBarsShow()
	{
		int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decor = game.getWindow().getDecorView();
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);

		// Clearing the flags and sending visibility 0 to the GL view mimics the system bars
		// appearing. The flags must still be clear after 4 s and back after 5 s, so the restore
		// fires after a delay of more than 4 s and no more than 5 s.
		decor.setSystemUiVisibility(0);
		((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).dispatchSystemUiVisibilityChanged(0);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(0, decor.getSystemUiVisibility() & immersive);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
	}

	@Test
	public void shutdownAppFinishesTheActivity()
	{
		game.shutdownApp();

		assertTrue(game.isFinishing());
	}
}
