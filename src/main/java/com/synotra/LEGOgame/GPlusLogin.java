/*
 * Connects native game code to Google Play services through one GoogleApiClient, which the
 * constructor builds with Plus, Games and Drive app-folder access and keeps in static fields. The
 * FromNative_* static entry points use it to report connection state, to check, read and write
 * cloud save snapshots, to show achievements and to unlock them. Connection progress is held in
 * two static flags set by the client callbacks (onConnected, onConnectionFailed) and by
 * onActivityResult after a resolution screen, and FromNative_GetConnectionState turns them into a
 * state code. The constructor must run before any static method that dereferences the client.
 * onStart starts connecting, onStop disconnects, and the save calls block on await() until the
 * service answers.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Registered with the client as both its connection and connection-failure listener, so the
 * instance callbacks below update the shared static state.
 */
public class GPlusLogin implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final boolean DEBUG_SAVEFILE_CONTENTS = true;

	/**
	 * State codes returned to native code by FromNative_GetConnectionState.
	 */
	private static final int FNCONNECTIONSTATE_AWAITINGRESULT = 0;
	private static final int FNCONNECTIONSTATE_CANCELED = 1;
	private static final int FNCONNECTIONSTATE_CONNECTED = 2;
	private static final int FNCONNECTIONSTATE_NOTCONNECTED = 3;
	/**
	 * Request code passed to startResolutionForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	/**
	 * Result codes returned to native code by the save check, read and write calls.
	 */
	private static final int FNCLOUDSAVERESULT_OK = 0;
	private static final int FNCLOUDSAVERESULT_GPSNOTAVAILABLE = 1;
	private static final int FNCLOUDSAVERESULT_CORRUPT = 2;
	private static final int FNCLOUDSAVERESULT_NOTFOUND = 3;
	private static final int FNCLOUDSAVERESULT_NEEDS_RESOLVING = 4;

	/**
	 * Request code used when opening the achievements screen; onActivityResult matches it together
	 * with RESULT_RECONNECT_REQUIRED.
	 */
	public static final int RC_UNUSED = 9002;

	private static String TAG = "TTF-GameGPS";

	// Bool flag that is set once connection to GPS establised or cancelled.
	private static boolean mConnectionResultReady = false;
	/**
	 * Only meaningful once mConnectionResultReady is true; onActivityResult sets it on
	 * RESULT_CANCELED, and every other path that touches it clears it.
	 */
	private static boolean mConnectionWasCancelled = false;
	/**
	 * Shared by every static method; each constructor call replaces it with a new, not yet
	 * connected client.
	 */
	static GoogleApiClient mGoogleApiClient;

	/**
	 * Stored by onConnectionFailed and cleared after a resolution returns RESULT_OK.
	 */
	private static ConnectionResult mConnectionResult;

	private static Context mContext;

	/**
	 * Metadata of the last snapshot read by SaveGame_Read; FromNative_SaveGame_GetTimeStamp reads
	 * its timestamp.
	 */
	private static SnapshotMetadata mCurrentSnapshotMetaData;

	/**
	 * Activity that launches the resolution and achievements screens, so their results arrive
	 * through onActivityResult.
	 */
	private static Activity mActivity = null;
	/**
	 * View that Games uses to anchor pop-ups before an achievement is unlocked.
	 */
	private static View mPopupView = null;

	/**
	 * Building the client does not connect it; connecting starts only in onStart, in
	 * onActivityResult after a resolution, or on a failed resolution intent.
	 */
	public GPlusLogin(Context c, Activity a, View viewForPopups) {
		mGoogleApiClient = new GoogleApiClient.Builder(c)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
				.build();

		setActivity(a);
		setPopUpView(viewForPopups);
	}

	// return TRUE if connected to GPS
	public static boolean FromNative_IsGPlusConnected() {

		// Requires the constructor to have run, since the client is dereferenced without a null
		// check.
		return mGoogleApiClient.isConnected();
	}

	// return the state of the connection to GooglePlayServices
	public static int FromNative_GetConnectionState() {

		// Stays AWAITINGRESULT until a callback or activity result sets mConnectionResultReady.
		int result = FNCONNECTIONSTATE_AWAITINGRESULT;

		// make sure we have a return result from the connection process
		if (true == mConnectionResultReady) {
			// see if the connection was cancelled
			if (true == mConnectionWasCancelled) {
				result = FNCONNECTIONSTATE_CANCELED;
			} else {
				// we'll either be connected or not
				if (!mGoogleApiClient.isConnecting()) {
					if (mGoogleApiClient.isConnected()) {
						result = FNCONNECTIONSTATE_CONNECTED;
					} else {
						result = FNCONNECTIONSTATE_NOTCONNECTED;
					}
				}
			}
		}
		return result;
	}

	// Returns FNCLOUDSAVERESULT_OK if the savefile exists in the cloud,
	// otherwise a FNCLOUDSAVERESULT_* code describing why it can't be accessed.
	public static int FromNative_SaveGame_Check(String fileBaseName) {

		// Assume failure
		int result = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;

		// A missing client returns GPSNOTAVAILABLE at once.
		if (mGoogleApiClient == null) {
			Log.w(TAG, "SaveGame_Check FAIL. Google Play API not available!");
			return result;
		} else if (!mGoogleApiClient.isConnected()) {
			// A client that is not connected also yields GPSNOTAVAILABLE; no connection attempt is
			// started here.
			Log.d(TAG, "FromNative_SaveGame_Check needs to connect to GPS");
		} else {
			if (mGoogleApiClient.isConnected()) {

				Log.d(TAG,
						"FromNative_SaveGame_Check connected to GPS, about to check if file exists");
				result = SaveGame_Check(fileBaseName);
			} else {
				Log.d(TAG, "FromNative_SaveGame_Check failed to connect to GPS");
			}
		}
		return result;
	}

	// Returns String containing timeStamp from cloud save metaData
	public static String FromNative_SaveGame_GetTimeStamp() {

		// "?" is returned when no snapshot has been read yet; "????" remains only if reading or
		// formatting the timestamp throws.
		String result = "????";
		Log.d(TAG, "FromNative_SaveGame_GetTimeStamp entry :- ");

		// use the metadata of the last loaded snapshot to retrieve the timestamp
		try {
			result = (mCurrentSnapshotMetaData != null)
					? getTimestampAsString(mCurrentSnapshotMetaData.getLastModifiedTimestamp())
					: "?";
		} catch (Exception e) {
		}

		return result;
	}

	// Read the contents of the savegame named "fileBaseName" into the
	// buffer supplied by native
	public static int FromNative_SaveGame_Read(String fileBaseName,
			byte[] bufferToWriteTo, int sizeToRead) {

		// Assume failure
		int result = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;

		// Same gating as the check: a null client or one that is not connected returns
		// GPSNOTAVAILABLE and leaves the buffer untouched.
		if (mGoogleApiClient == null) {
			Log.w(TAG, "SaveGame_Read FAIL. Google Play API not available!");
			return result;
		} else if (!mGoogleApiClient.isConnected()) {
			Log.d(TAG, "FromNative_SaveGame_Read needs to connect to GPS");
		} else {
			if (mGoogleApiClient.isConnected()) {

				Log.d(TAG,
						"FromNative_SaveGame_Read connected to GPS, about to read data");
				result = SaveGame_Read(fileBaseName, bufferToWriteTo,
						sizeToRead);
			} else {
				Log.d(TAG, "FromNative_SaveGame_Read failed to connect to GPS");
			}
		}
		return result;
	}

	// Returns FNCLOUDSAVERESULT_OK if savefile was successfully transferred to GooglePlay
	public static int FromNative_SaveGame_Write(String fileBaseName,
			byte[] dataToSaveToCloud, int sizeToSave) {

		// Assume failure
		int result = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;

		Log.d(TAG, "FromNative_SaveGame_Write entry :- " + fileBaseName);

		// Same gating as the read: nothing is sent unless the client is connected.
		if (mGoogleApiClient == null) {
			Log.w(TAG, "SaveGame_Write FAIL. Google Play API not available!");
			return result;
		} else if (!mGoogleApiClient.isConnected()) {
			Log.d(TAG, "FromNative_SaveGame_Write needs to connect to GPS");
		} else {
			if (mGoogleApiClient.isConnected()) {

				Log.d(TAG,
						"FromNative_SaveGame_Write connected to GPS, about to write data");
				result = SaveGame_Write(fileBaseName, dataToSaveToCloud);
			} else {
				Log.d(TAG, "FromNative_SaveGame_Write failed to connect to GPS");
			}
		}
		return result;
	}

	// return FNCLOUDSAVERESULT_OK if the specified snapshot exists and can be accessed
	private static int SaveGame_Check(String fileBaseName) {

		// initialize fail
		int result = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;

		try {
			// Opening without creating means a check never adds a snapshot to the cloud.
			boolean createIfNotFound = false;
			Snapshots.OpenSnapshotResult open = Games.Snapshots.open(
					mGoogleApiClient, fileBaseName, createIfNotFound).await();

			// Status codes other than conflict and not-found keep the GPSNOTAVAILABLE result.
			if (!open.getStatus().isSuccess()) {
				int statusCode = open.getStatus().getStatusCode();
				Log.w(TAG,
						"SaveGame_Check() could not open Snapshot. Status code = "
								+ statusCode);
				if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					return FNCLOUDSAVERESULT_NEEDS_RESOLVING;
				} else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
					return FNCLOUDSAVERESULT_NOTFOUND;
				}
			} else {
				Log.d(TAG, "Snapshot Check was successful!");
				// The snapshot is discarded, not committed, so a check never changes the stored
				// data.
				Games.Snapshots.discardAndClose(mGoogleApiClient, open.getSnapshot());
				result = FNCLOUDSAVERESULT_OK;
			}

		} catch (IllegalStateException e) {
			// Either exception leaves the result at GPSNOTAVAILABLE.
			Log.w(TAG, "SaveGame_Check() IllegalStateException " + e);
		} catch (SecurityException sex) {
			Log.w(TAG, "SaveGame_Check() SecurityException " + sex);
		}

		return result;
	}

	// return the constantly defined result value, will be FNCLOUDSAVERESULT_OK if the
	// savefile was writen to the buffer successfully, FNCLOUDSAVERESULT_NOTFOUND if the
	// savefile could not be found, and FNCLOUDSAVERESULT_CORRUPT if there was a save file
	// but it had an unexpected size.
	private static int SaveGame_Read(String fileBaseName,
			byte[] bufferToWriteTo, int sizeToRead) {

		int result;
		MySnapshotResult mySnapshotResult;

		try {
			// initialize fail
			result = FNCLOUDSAVERESULT_CORRUPT;

			// openSnapshot resolves conflicts and retries, so a non-OK value here is NOTFOUND or
			// GPSNOTAVAILABLE.
			mySnapshotResult = openSnapshot(fileBaseName);
			if (mySnapshotResult.value != FNCLOUDSAVERESULT_OK) {
				result = mySnapshotResult.value;
			} else {

				Snapshot snapshot = mySnapshotResult.snapshot;
				byte[] bytes;

				try {
					bytes = snapshot.getSnapshotContents().readFully();
				} catch (IOException e) {
					handleException("Exception reading snapshot: "
							+ e.getMessage());
					// The opened snapshot is released even when reading its contents fails.
					Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);
					return FNCLOUDSAVERESULT_GPSNOTAVAILABLE;
				}

				// keep the snapshot metadata so the timestamp can be retrieved later
				try {
					// The metadata is taken before discardAndClose, which releases the snapshot.
					mCurrentSnapshotMetaData = snapshot.getMetadata();
				} catch (Exception e) {
				}
				Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);

				if (mCurrentSnapshotMetaData != null) {
					Log.d(TAG, "Snapshot metadata access was successful!"
							+ " timestamp = "
							+ getTimestampAsString(mCurrentSnapshotMetaData
									.getLastModifiedTimestamp()));
				} else {
					Log.d(TAG, "Snapshot metadata access FAILED!");
				}

				// The loaded size must equal sizeToRead exactly. For example, 1000 bytes loaded
				// for a request of 1024 keeps CORRUPT and leaves the native buffer unchanged.
				// bufferToWriteTo must hold at least sizeToRead bytes for the copy.
				if (bytes.length != sizeToRead) {
					Log.w(TAG, "SaveGame_Read() size mis-match! Expected "
							+ sizeToRead + " bytes but loaded " + bytes.length
							+ " bytes.");
				} else {
					// return the VALID data to the Native caller
					System.arraycopy(bytes, 0, bufferToWriteTo, 0, bytes.length);
					// Logs the buffer's length, which can exceed the number of bytes read when the
					// buffer is larger than sizeToRead.
					Log.d(TAG, String.format(
							"Snapshot load was successful! %d ( 0x%x ) bytes read",
							bufferToWriteTo.length, bufferToWriteTo.length));
					DumpData(bufferToWriteTo, 32, true);
					result = FNCLOUDSAVERESULT_OK;
				}
			}
		} catch (IllegalStateException e) {
			// Exceptions from opening the snapshot or from the client map to GPSNOTAVAILABLE
			// rather than CORRUPT.
			result = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;
			Log.w(TAG, "SaveGame_Read() IllegalStateException " + e);
		} catch (SecurityException sex) {
			result = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;
			Log.w(TAG, "SaveGame_Read() SecurityException " + sex);
		}

		return result;
	}

	// attempts to save data to GoogleCloud, return FNCLOUDSAVERESULT_OK if successful
	private static int SaveGame_Write(String fileBaseName, byte[] dataToWrite) {

		// initialize fail
		int result = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;

		try {
			// Creating when absent lets the first save make the snapshot that a later read or
			// check finds.
			boolean createIfNotFound = true;
			Snapshots.OpenSnapshotResult open = Games.Snapshots.open(
					mGoogleApiClient, fileBaseName, createIfNotFound).await();

			if (!open.getStatus().isSuccess()) {
				int statusCode = open.getStatus().getStatusCode();
				Log.w(TAG,
						String.format(
								"SaveGame_Write() could not open Snapshot for SAVING. Status Code = 0x%x\n",
								statusCode));
				Log.w(TAG,
						String.format("%s\n", open.getStatus()
								.toString()));
			} else {

				Snapshot snapshot = open.getSnapshot();

				SnapshotContents contents = snapshot.getSnapshotContents();
				// The contents are replaced by the whole array; the native size argument is not
				// used here.
				contents.writeBytes(dataToWrite);

				// Keeps the existing metadata and changes only the description.
				SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
						.fromMetadata(snapshot.getMetadata())
						.setDescription("test").build();

				// Blocks until the commit finishes; the snapshot is closed by this call whether or
				// not it succeeds.
				Snapshots.CommitSnapshotResult committed = Games.Snapshots
						.commitAndClose(mGoogleApiClient, snapshot, change)
						.await();

				// A failed commit leaves the result at GPSNOTAVAILABLE.
				if (!committed.getStatus().isSuccess()) {
					// commit fail
					Log.w(TAG, "Failed to commit Snapshot.");
				} else {
					Log.d(TAG, String.format(
							"Snapshot commit was successful! %d ( 0x%x ) bytes written",
							dataToWrite.length, dataToWrite.length));

					result = FNCLOUDSAVERESULT_OK; // The saving was successful
					DumpData(dataToWrite, 32, true);
				}
			}

		} catch (IllegalStateException e) {
			Log.w(TAG, "SaveGame_Write() IllegalStateException " + e);
		} catch (SecurityException sex) {
			Log.w(TAG, "SaveGame_Write() SecurityException " + sex);
		}

		return result;
	}

	/**
	 * Pairs a FNCLOUDSAVERESULT_* code with the opened snapshot. The snapshot is set only when the
	 * code is OK, and the caller then owns it and must close it.
	 */
	private static class MySnapshotResult {
		int value;
		Snapshot snapshot;

		private MySnapshotResult(int value) {
			this.value = value;
			this.snapshot = null;
		}
	}

	/**
	 * Formats as day/month/year hour:minute:second followed by AM or PM in the device time zone.
	 * Calendar.HOUR runs from 0 to 11, so 14:07:09 gives "02:07:09PM" and 12:30 gives
	 * "00:30:00PM".
	 */
	private static String getTimestampAsString(long timeStamp) {
		Date date = new Date(timeStamp);
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		String dayDate = String.format("%02d",
				calendar.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based
		String dayMonth = String
				.format("%02d", calendar.get(Calendar.MONTH) + 1);
		String dayHour = String.format("%02d",
				calendar.get(Calendar.HOUR));
		String dayMinutes = String.format("%02d",
				calendar.get(Calendar.MINUTE));
		String dayseconds = String.format("%02d",
				calendar.get(Calendar.SECOND));
		String AMPM = "AM";
		if (calendar.get(Calendar.AM_PM) != 0)
			AMPM = "PM";
		return dayDate + "/" + dayMonth + "/" + calendar.get(Calendar.YEAR)
				+ " " + dayHour + ":" + dayMinutes + ":" + dayseconds + AMPM;
	}

	/**
	 * Logs the throwable's message plus a newline at error level, or an empty line when there is
	 * no message; logging failures are swallowed.
	 */
	static void handleException(Throwable e) {
		String message = (e == null || e.getMessage() == null) ? "" : e.getMessage() + "\n";
		try {
			Log.e(TAG, message);
		} catch (Exception ex) {
		}
	}

	/**
	 * String form of the above: null becomes an empty line, and anything else gets a trailing
	 * newline.
	 */
	static void handleException(String message) {
		message = (message == null) ? "" : message + "\n";

		try {
			Log.e(TAG, message);
		} catch (Exception ex) {
		}
	}

	private String makeSnapshotName(int i) {
		return ("TestAppName-" + String.valueOf(i));
	}	

	/**
	 * Opens without creating and loops: on a conflict it resolves with the snapshot returned by
	 * open and then opens again. It stops on success, on not-found, on any other failure, or on an
	 * exception.
	 */
	private static MySnapshotResult openSnapshot(String fileBaseName) {

		MySnapshotResult result = new MySnapshotResult(FNCLOUDSAVERESULT_OK);
		try {
			boolean createIfNotFound = false;

			// Open the snapshot, we may have to try multiple times
			boolean needOpen = true;
			Snapshots.OpenSnapshotResult open = null;
			while (needOpen) {
				open = Games.Snapshots.open(mGoogleApiClient, fileBaseName,
						createIfNotFound).await();

				if (!open.getStatus().isSuccess()) {

					// Failed
					int statusCode = open.getStatus().getStatusCode();
					Log.w(TAG,
							"openSnapshot() could not open Snapshot for loading. Status code = %d"
									+ statusCode);

					if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {

						// there was a conflict. The saved snapshot version is not
						// the same as the latest on the server.
						Log.w(TAG, "openSnapshot() Conflict has occured, attempting to resolve");
						Snapshot conflictSnapshot = open.getSnapshot();
						// The conflicting snapshot from the server is chosen as the resolved
						// version before the loop opens again.
						Games.Snapshots.resolveConflict(mGoogleApiClient, open.getConflictId(), conflictSnapshot);
						Log.w(TAG, "openSnapshot() Conflict has been resolved. About to re-try opening");

					} else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
						Log.w(TAG, "openSnapshot() Snapshot not found. Exiting with FAIL!");
						// A missing snapshot ends the loop with NOTFOUND and no snapshot.
						result.value = FNCLOUDSAVERESULT_NOTFOUND;
						return result;
					} else {
						Log.w(TAG, "openSnapshot() Unknown status that cannot be resolved. Exiting with FAIL!");
						// Any other status ends the loop with GPSNOTAVAILABLE instead of retrying.
						result.value = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;
						return result;
					}
				} else {
					// Snapshot open was SUCCESSFUL
					Log.w(TAG, "openSnapshot() Snapshot open was successful");
					needOpen = false;
				}
			}

			// return the success in the container
			result.snapshot = open.getSnapshot();

		} catch (IllegalStateException e) {
			Log.w(TAG, "openSnapshot() IllegalStateException " + e);
			// An exception leaves snapshot null, so callers must test value before using it.
			result.value = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;
		} catch (SecurityException sex) {
			Log.w(TAG, "openSnapshot() SecurityException " + sex);
			result.value = FNCLOUDSAVERESULT_GPSNOTAVAILABLE;
		}

		return result;
	}


	public static void setActivity(Activity a) {
		mActivity = a;
	}

	public static void setPopUpView(View v) {
		mPopupView = v;
	}

	// Logs the data as rows of hex bytes, optionally followed by the printable characters
	private static void DumpData(byte[] data, int nBytesPerRow,
			boolean formatAsChar) {

		// Each row starts with its offset. With 40 bytes and 32 per row there are two rows, at
		// 0x00000 with 32 bytes and at 0x00020 with the remaining 8.
		for (int nRowIdx = 0; nRowIdx < data.length; nRowIdx += nBytesPerRow) {
			String s = String.format("0x%05x ", nRowIdx);

			int nBytesToDumpThisRow = data.length - nRowIdx > nBytesPerRow ? nBytesPerRow
					: data.length - nRowIdx;

			for (int i = 0; i < nBytesToDumpThisRow; i++) {
				s += String.format("0x%02x ", data[nRowIdx + i]);
			}

			if (formatAsChar) {
				for (int i = 0; i < nBytesToDumpThisRow; i++) {
					// Only 0x21 to 0x7e print as characters. Space and control bytes print as '.',
					// and so do bytes of 0x80 and above, because Java bytes are signed and those
					// values are negative.
					if (data[nRowIdx + i] > 0x20 && data[nRowIdx + i] < 0x7f) {
						s += (char) data[nRowIdx + i];
					} else {
						s += ".";
					}
				}
			}

			Log.d(TAG, String.format("%s\n", s));
		}
	}

	/**
	 * Logs the client's connection flags, the connected APIs and the app id; a null client logs
	 * nothing.
	 */
	public static void showGPSstatus() {

		if (mGoogleApiClient != null) {
			Log.d(TAG,
					"mGoogleApiClient.isConnecting() "
							+ mGoogleApiClient.isConnecting());
			Log.d(TAG,
					"mGoogleApiClient.isConnected() "
							+ mGoogleApiClient.isConnected());
			Log.d(TAG,
					"mGoogleApiClient.hasConnectedApi( Plus.API ) "
							+ mGoogleApiClient.hasConnectedApi(Plus.API));
			Log.d(TAG,
					"mGoogleApiClient.hasConnectedApi( Games.API ) "
							+ mGoogleApiClient.hasConnectedApi(Games.API));
			Log.d(TAG,
					"mGoogleApiClient.hasConnectedApi( Drive.API ) "
							+ mGoogleApiClient.hasConnectedApi(Drive.API));

			if (mGoogleApiClient.hasConnectedApi(Games.API)) {
				Log.d(TAG,
						"Games.getAppId() " + Games.getAppId(mGoogleApiClient));
			}
		}
	}

	/**
	 * Sleeps the calling thread; an interruption is swallowed and the method simply returns early.
	 */
	public static void waitMS(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (Exception ex) {

		}

	}

	/**
	 * When a resolution exists, the ready flag stays false, so the state reads AWAITINGRESULT
	 * until onActivityResult reports the outcome. Without one, the flag is set with cancel
	 * cleared, which gives NOTCONNECTED.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed:" + result);

		// Let the user resolve the failure if possible, otherwise the
		// connection process is finished without a connection.
		if (result.hasResolution()) {
			Log.d(TAG, "onConnectionFailed 1: has Resolution");
			try {
				Log.d(TAG,
						"onConnectionFailed 2: about to try startResolutionForResult( mActivity, REQUEST_CODE_RESOLVE_ERR )");
				result.startResolutionForResult(mActivity,
						REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Attempt to
				// connect again to get an updated ConnectionResult.
				Log.d(TAG, "onConnectionFailed 3: " + e);
				// If the resolution intent cannot be sent, a new connect is started so this
				// callback or onConnected runs again.
				mGoogleApiClient.connect();
			}
		} else {
			mConnectionResultReady = true;
			mConnectionWasCancelled = false;

		}
		mConnectionResult = result;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected callback");
		// Marks the connection process finished; FromNative_GetConnectionState then reports
		// CONNECTED.
		mConnectionResultReady = true;
		mConnectionWasCancelled = false;
		showGPSstatus();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only logs; both connection flags keep their values.
		Log.d(TAG, "onConnectionSuspended");
	}

	/**
	 * Returns true when the request code belongs to this class, so the caller can skip its own
	 * handling.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {

		boolean handled = true; // assume we handled the intent

		Log.d(TAG, "GPlusLogin onActivityResult() resultCode = " + resultCode
				+ " requestCode " + requestCode + "\n");

		// The cancel flag is cleared for every result and set again only by the RESULT_CANCELED
		// branch below.
		mConnectionWasCancelled = false;
		showGPSstatus();

		if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& resultCode == Activity.RESULT_OK) {

			Log.d(TAG, "onActivityResult RESOLVE ERR ");

			mConnectionResult = null;

			// Connecting only when idle avoids starting a second connection.
			if (!mGoogleApiClient.isConnecting()
					&& !mGoogleApiClient.isConnected()) {
				Log.d(TAG, "About to call mGoogleApiClient.connect()\n");
				mGoogleApiClient.connect();
			} else {
				Log.d(TAG,
						"Skipping call to mGoogleApiClient.connect(). Already connected or connecting\n");
			}

			// Set at once, but the state still reads AWAITINGRESULT while the new connection is in
			// progress.
			mConnectionResultReady = true;

		} else if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& resultCode == Activity.RESULT_CANCELED) {

			Log.d(TAG, "User has CANCELED connection to GPS!\n");
			// Setting both flags makes FromNative_GetConnectionState report CANCELED.
			mConnectionResultReady = true;
			mConnectionWasCancelled = true;

		} else if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {

			Log.d(TAG, "User Sign-in to GPS has failed!\n");
			// With cancel cleared and no connection, the state becomes NOTCONNECTED.
			mConnectionResultReady = true;

		} else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {

			Log.d(TAG, "Connection Resolve has FAILED with resultCode = "
					+ resultCode
					+ " nothing more we can do, so finalize and set result");
			mConnectionResultReady = true;

		} else if ((resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				&& (requestCode == RC_UNUSED)) {

			Log.d(TAG, "Inconsistent GPS state - force disconnect client");
			// A reconnect-required result from the achievements screen disconnects the client; a
			// later onStart connects again.
			onStop();
		} else {
			handled = false;
		}

		return (handled);
	}

	public static void FromNative_OnShow() {
		onShow();
	}

	/**
	 * Opens the achievements screen only when already connected, with RC_UNUSED so that
	 * onActivityResult can spot a reconnect-required result.
	 */
	public static void onShow() {
		Log.d(TAG, "onShow");
		if (mGoogleApiClient.isConnected()) {
			Log.d(TAG, "onShow()...");

			try {
				mGoogleApiClient.connect();
				// show the achievements
				mActivity.startActivityForResult(Games.Achievements
						.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);

			} catch (Exception e) {
				Log.d(TAG, "onShow() exception has occured :- " + e.getMessage());
			}
		}
	}

	public static void FromNative_OnUnlock(int achievementMappingID) {
		onUnlock(achievementMappingID);
	}

	// Given the native achievement index, trigger the matching GooglePlayServices UNLOCK event
	public static void onUnlock(int mappedID) {

		// Entries starting with "xxx" have no achievement
		String[] mapping = {
				"xxxxxxxxxxxxxxxxxx",
				"CgkI-vuYtaYOEAIQAA",
				"CgkI-vuYtaYOEAIQAQ",
				"CgkI-vuYtaYOEAIQAg",
				"CgkI-vuYtaYOEAIQAw",
				"CgkI-vuYtaYOEAIQBA",
				"CgkI-vuYtaYOEAIQBQ",
				"CgkI-vuYtaYOEAIQBg",
				"CgkI-vuYtaYOEAIQBw",
				"CgkI-vuYtaYOEAIQCA",
				"CgkI-vuYtaYOEAIQCQ",
				"CgkI-vuYtaYOEAIQCg",
				"CgkI-vuYtaYOEAIQCw",
				"CgkI-vuYtaYOEAIQDA",
				"CgkI-vuYtaYOEAIQDQ",
				"CgkI-vuYtaYOEAIQDg",
				"CgkI-vuYtaYOEAIQDw",
				"CgkI-vuYtaYOEAIQEA",
				"CgkI-vuYtaYOEAIQEQ",
				"CgkI-vuYtaYOEAIQEg",
				"CgkI-vuYtaYOEAIQEw",
				"CgkI-vuYtaYOEAIQFA",
				"CgkI-vuYtaYOEAIQFQ",
				"CgkI-vuYtaYOEAIQFg",
				"CgkI-vuYtaYOEAIQFw",
				"CgkI-vuYtaYOEAIQGA",
				"CgkI-vuYtaYOEAIQGQ",
				"CgkI-vuYtaYOEAIQGg",
				"CgkI-vuYtaYOEAIQGw",
				"xxxxxxxxxxxxxxxxxx",
				"CgkI-vuYtaYOEAIQHA",
				"CgkI-vuYtaYOEAIQHQ",
				"CgkI-vuYtaYOEAIQHg",
				"CgkI-vuYtaYOEAIQHw",
				"CgkI-vuYtaYOEAIQIA",
				"CgkI-vuYtaYOEAIQIQ",
				"CgkI-vuYtaYOEAIQIg",
				"CgkI-vuYtaYOEAIQIw",
				"CgkI-vuYtaYOEAIQJA",
				"CgkI-vuYtaYOEAIQJQ",
				"CgkI-vuYtaYOEAIQJg",
				"CgkI-vuYtaYOEAIQJw",
				"CgkI-vuYtaYOEAIQKQ",
				"CgkI-vuYtaYOEAIQKg",
				"CgkI-vuYtaYOEAIQKw",
				"CgkI-vuYtaYOEAIQLA",
				"CgkI-vuYtaYOEAIQLQ",
		};

		// The table has 47 entries, so indices 47 and above are rejected.
		if (mappedID >= 47) {
			Log.e(TAG, "Achievement out of range " + mappedID);
			return;
		}

		String achievementID = mapping[mappedID];
		// Index 0 and index 29 hold placeholders beginning with "xxx" and unlock nothing.
		if (achievementID.startsWith("xxx")) {
			Log.w(TAG, "Can't unlock Invalid achievement: id = " + mappedID);
			return;
		}
		Log.d(TAG, "unlockAchievement index=" + mappedID + ",ID=" + achievementID);

		if (mGoogleApiClient.isConnected()) {
			// The pop-up view is set before unlocking so the unlock notification has a view to
			// appear on; the unlock request is not awaited.
			try {
				Log.d(TAG, "onUnlock()...setting View for pop-up..");

				Games.setViewForPopups(mGoogleApiClient, mPopupView);

				Log.d(TAG, "onUnlock()...unlocking achievement.." + achievementID);

				// unlock the achievement selected by the mapping above
				Games.Achievements.unlock(mGoogleApiClient, achievementID);

			} catch (Exception e) {
				Log.d(TAG, "onUnlock() setViewForPopups() exception has occured :- " + e.getMessage());
			}
		} else {
			// Unlocks requested while disconnected are dropped, not queued.
			Log.w(TAG, "Can't unlock achievement: " + mappedID + " , not connected");
		}
	}

	public static void FromNative_OnStart() {
		onStart();
	}

	public static void onStart() {
		Log.d(TAG, "onStart() - entry");

		showGPSstatus();
		// When already connected, the flags are set so the state reads CONNECTED straight away.
		if (mGoogleApiClient.isConnected()) {

			mConnectionWasCancelled = false;
			mConnectionResultReady = true;
			Log.d(TAG,
					"onStart() - already connected to GPS, exiting early!");
		} else {
			mConnectionWasCancelled = false;
			// Resetting the ready flag makes the state read AWAITINGRESULT until a connection
			// callback or activity result arrives.
			mConnectionResultReady = false;
			Log.d(TAG,
					"onStart() - attempting to connect to GPS");
			mGoogleApiClient.connect();
			showGPSstatus();

		}
	}

	public static void FromNative_OnStop() {
		onStop();
	}

	public static void onStop() {
		Log.d(TAG, "onStop()");

		// Disconnects only a connected client; the connection flags are left as they are.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
}
