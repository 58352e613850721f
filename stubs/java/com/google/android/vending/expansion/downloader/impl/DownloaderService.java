/*
 * Stand-in for the expansion-file downloader library (see IDownloaderClient). The service asks the
 * licence server's stand-in, which always refuses, so it downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags;
	private Messenger mClient;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					mClient = msg.replyTo;
					setState(mState);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					// Continuing runs the licence check again, so the client sees CONNECTING and
					// then FAILED_UNLICENSED, where the library would resume the download.
					askLicence();
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					mFlags = msg.arg1;
					break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		askLicence();
		return START_NOT_STICKY;
	}

	// Which files to fetch comes with the licence; without one there is nothing to download
	private void askLicence()
	{
		setState(IDownloaderClient.STATE_CONNECTING);
		if (!LicenceServer.isLicensed(getPackageName(), getPublicKey()))
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state)
	{
		mState = state;
		if (mClient == null)
			return;
		try
		{
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			Log.w("DownloaderService", "the client is gone: " + e);
			mClient = null;
		}
	}
}
