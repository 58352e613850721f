/*
 * Stand-in for the expansion-file downloader library (see IDownloaderClient).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/** The client's proxy of the download service: each request goes to the service as a message. */
public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg, Messenger replyTo)
			{
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try
				{
					service.send(msg);
				}
				catch (RemoteException e)
				{
					Log.w("DownloaderService", "the service is gone: " + e);
				}
			}

			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void setDownloadFlags(int flags)
			{
				// In this stub the flags travel in the message's arg1, unlike the library's proxy,
				// which puts them in a Bundle of parameters.
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
