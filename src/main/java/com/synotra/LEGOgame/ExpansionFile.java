/*
 * Registers every file entry of the main expansion zip, and of the patch zip when one exists, with
 * the engine through Fusion.addAPKEntry. Each call passes the zip's path, the entry name, its size
 * and the offset of its data. prepareExpansionFileForFusion picks both files by version number
 * from the downloader's save folder, and addEntries walks one zip.
 */
package com.synotra.LEGOgame;

import android.content.Context;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Hands the entries of the expansion files to the engine, which reads them in place: an expansion
 * file is a zip whose entries are stored uncompressed.
 */
public class ExpansionFile
{
	private static String TAG = "TTF-ExpansionFile";

	public static void prepareExpansionFileForFusion(Context context, int mainVersion, int patchVersion)
	{
		String folder = Helpers.getSaveFilePath(context);
		// The main file is opened without an existence check; if it is missing, the IOException is
		// caught and logged inside addEntries.
		addEntries(new File(folder, Helpers.getExpansionAPKFileName(context, true, mainVersion)));

		File patchFile = new File(folder, Helpers.getExpansionAPKFileName(context, false, patchVersion));
		// The patch file is optional, so it is skipped when absent; when present its entries are
		// registered after the main file's.
		if (patchFile.exists())
			addEntries(patchFile);
	}

	private static void addEntries(File expansionFile)
	{
		try (ZipFile zip = new ZipFile(expansionFile))
		{
			for (Enumeration<ZipArchiveEntry> entries = zip.getEntries(); entries.hasMoreElements(); )
			{
				ZipArchiveEntry entry = entries.nextElement();
				// Directories hold no data, so only files are registered. The engine reads getSize
				// bytes from getDataOffset, which are the entry's content only because the entries
				// are stored uncompressed.
				if (!entry.isDirectory())
					Fusion.addAPKEntry(expansionFile.getPath(), entry.getName(), entry.getSize(), entry.getDataOffset());
			}
		}
		catch (IOException e)
		{
			// The failure is only logged and the caller gets no error, so a patch file is still
			// read after a main file that failed.
			Log.e(TAG, "Cannot read the expansion file " + expansionFile + ": " + e);
		}
	}
}
