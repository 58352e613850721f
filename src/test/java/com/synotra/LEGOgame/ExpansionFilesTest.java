/*
 * Drives GameActivity's expansion file paths under Robolectric: the download screen's states and
 * buttons, its progress numbers, the restart into the game after a download, the storage
 * permission dialog leading to entry registration, and the alarm receiver. Each test prepares the
 * device through Device, then checks view texts, engine log lines or started services.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.wb.goog.legojurassicworld.GameActivity;
import com.wb.goog.legojurassicworld.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest
{
	private final Application app = Device.app();

	private String text(GameActivity game, int id)
	{
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadScreenShowsTheRefusedLicenceAndItsButtonsWork()
	{
		SampleDownloaderService[] service = new SampleDownloaderService[1];
		GameActivity game = Device.launchWithoutExpansionFile(service);
		// Before any download work, the status shows the downloader's idle state.
		String state = game.getString(com.google.android.vending.expansion.downloader.R.string.state_idle);
		assertEquals(state, text(game, R.id.statusText));

		// The pause button pauses the download and relabels itself as a resume button.
		game.findViewById(R.id.pauseButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(game.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request),
				text(game, R.id.statusText));
		assertEquals(game.getString(R.string.text_button_resume), text(game, R.id.pauseButton));

		// Running the service starts a download attempt; its licence is refused here, so the
		// screen moves to the unlicensed state.
		service[0].onStartCommand(new Intent(), 0, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(game.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
				text(game, R.id.statusText));

		// The cellular prompt appears for this state, and its resume button hides it again.
		game.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(View.VISIBLE, game.findViewById(R.id.approveCellular).getVisibility());
		game.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, game.findViewById(R.id.approveCellular).getVisibility());
	}

	@Test
	public void downloadProgressShowsItsNumbers()
	{
		GameActivity game = Device.launchWithoutExpansionFile(new SampleDownloaderService[1]);

		// Example: 1 MB of 2 MB gives 50% and 1.00MB/2.00MB; 1.024 bytes per millisecond is 1024
		// bytes per second, shown as 1.00 KB/s; 90000 ms left shows as 1:30.
		game.onDownloadProgress(new DownloadProgressInfo(2 * 1048576, 1048576, 90000, 1.024f));

		assertEquals("50%", text(game, R.id.progressAsPercentage));
		assertEquals("1.00MB/2.00MB", text(game, R.id.progressAsFraction));
		assertEquals("1.00 KB/s", text(game, R.id.progressAverageSpeed));
		assertEquals("Time remaining: 1:30", text(game, R.id.progressTimeRemaining));
	}

	@Test
	public void completedDownloadRestartsTheScreenIntoTheGame() throws Exception
	{
		GameActivity game = Device.launchWithoutExpansionFile(new SampleDownloaderService[1]);
		// The file is laid after launch, so it is only found when the completed state restarts the
		// screen.
		Device.layExpansionFile("a.txt", "a");

		game.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		ShadowLooper.idleMainLooper();

		// Its log line shows that the restart went on to set up the engine.
		assertTrue(Device.engineLog().stream().anyMatch(line -> line.startsWith("nativeSetDeviceStrings model=")));
	}

	@Test
	public void grantedStorageHandsTheExpansionFileEntriesToTheEngine() throws Exception
	{
		// alpha and bravo are both 5 bytes, hence length=5 for each entry in the engine log.
		File obb = Device.layExpansionFile("a.txt", "alpha", "b/b.txt", "bravo");
		GameActivity game = Device.launch(null);

		// The game explains why it needs storage before asking; the positive button goes on to the
		// system permission request.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(game.getString(R.string.allow_access), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		// Both requested permissions are granted, in the order they were requested.
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		assertEquals(1, GameActivity.getPermissionsCompletedState());
		assertEquals(1, game.updatePermissionsAccess(game));
		String entries = String.join("\n", Device.engineLog());
		// The offset is captured so the test can read the content straight from the zip, as the
		// engine does.
		Matcher entry = Pattern.compile("addAPKEntry " + Pattern.quote(obb.getPath()) + " b/b.txt length=5 offset=(\\d+)").matcher(entries);
		assertTrue(entries, entries.contains(" a.txt length=5 ") && entry.find());
		byte[] content = new byte[5];
		try (RandomAccessFile file = new RandomAccessFile(obb, "r"))
		{
			// Reading 5 bytes at the entry's offset gives bravo only because the entry is stored
			// uncompressed.
			file.seek(Long.parseLong(entry.group(1)));
			file.readFully(content);
		}
		assertEquals("bravo", new String(content));
	}

	@Test
	public void alarmRestartsTheDownloadService()
	{
		// An intent with no extra is enough; the start is read back from Robolectric's record of
		// started services.
		new SampleAlarmReceiver().onReceive(app, new Intent());

		assertEquals(SampleDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
