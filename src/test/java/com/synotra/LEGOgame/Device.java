/*
 * Test helpers that play the device's part for the game: shared storage with an expansion file,
 * the Play Store's billing binding, launches through the launcher intent, the engine's log lines,
 * and waiting on background threads. All of them act on Robolectric's single application.
 */
package com.synotra.LEGOgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.vending.expansion.downloader.Helpers;
import com.wb.goog.legojurassicworld.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Plays the device's part for the game under Robolectric. */
class Device
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Lays the main expansion file (main.1.<package>.obb): a zip of stored entries, given as name, content, ... */
	static File layExpansionFile(String... namesAndContents) throws IOException
	{
		// Robolectric's shared storage holds Android/data, as a device's does, and so also Android/obb
		String filesDir = app().getExternalFilesDir(null).getPath();
		// Example: with the files dir /x/Android/data/pkg/files, the storage root becomes /x, so
		// Helpers.getSaveFilePath resolves beneath /x as on a device.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(filesDir.substring(0, filesDir.indexOf("/Android/"))));
		File file = new File(Helpers.getSaveFilePath(app()), Helpers.getExpansionAPKFileName(app(), true, 1));
		// The obb folder does not exist in a fresh test environment, so it is created first.
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			// Arguments come in pairs, so an odd count throws ArrayIndexOutOfBoundsException for
			// the last name.
			for (int i = 0; i < namesAndContents.length; i += 2)
			{
				byte[] content = namesAndContents[i + 1].getBytes();
				ZipEntry entry = new ZipEntry(namesAndContents[i]);
				CRC32 crc = new CRC32();
				crc.update(content);
				// ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry;
				// stored entries are what let ExpansionFile's offsets point at the raw content.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(content.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(content);
			}
		}
		return file;
	}

	/** Registers the Play Store's billing stand-in, as a device's Play Store would be there. */
	static PlayStoreBillingService registerPlayStore()
	{
		// Binding the BIND action to the Play Store package now yields this service's binder, so
		// IabHelper.startSetup connects to it.
		PlayStoreBillingService service = new PlayStoreBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()), service);
		return service;
	}

	/** Launches GameActivity from the manifest's launcher intent: create, start, resume. */
	static GameActivity launch(Bundle extras)
	{
		// The manifest's launcher intent gives the activity the intent a real launch would; extras
		// add launch data for a test.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (extras != null)
			launcher.putExtras(extras);
		return Robolectric.buildActivity(GameActivity.class, launcher).setup().get();
	}

	/** Launches GameActivity without its expansion file, doing the system's part: the started service is created and bound, not yet run. */
	static GameActivity launchWithoutExpansionFile(SampleDownloaderService[] service)
	{
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Only created, so the test can act as the system between onCreate and onStart.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launcher).create();
		// The service the activity asked to start during create; Robolectric records the request
		// without running it, so the test builds the service by hand.
		Intent started = shadowOf(app()).getNextStartedService();
		service[0] = Robolectric.buildService(SampleDownloaderService.class, started).create().get();
		// Binding to the service component now returns the created service's binder, so the
		// activity's later bind connects to it.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SampleDownloaderService.class),
				service[0].onBind(started));
		controller.start().resume();
		// Runs the callbacks posted by the binding.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** The lines the engine stand-in logged. */
	static List<String> engineLog()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTF-Engine"))
			lines.add(item.msg);
		return lines;
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		// Gives up after 500 rounds of 10 ms, about 5 seconds, without failing; the caller's
		// assertions then report what is missing.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
