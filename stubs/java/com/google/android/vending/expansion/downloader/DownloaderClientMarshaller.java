/*
 * Stand-in for the expansion-file downloader library (see IDownloaderClient).
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/** The client's side: starting the service and receiving its messages. */
public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final String EXTRA_PENDING_INTENT = "EPI";

	// Messages from the service to the client
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;

	// The service checks the licence before it can know which files to fetch
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		// Always starts the service and asks for a licence check, while the library returns
		// NO_DOWNLOAD_REQUIRED without starting it once its records show the files fetched.
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
					else if (msg.what == MSG_ONDOWNLOADPROGRESS)
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			public Messenger getMessenger()
			{
				return mMessenger;
			}

			public void connect(Context context)
			{
				mBound = context.bindService(new Intent(context, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context context)
			{
				if (mBound)
					context.unbindService(mConnection);
				mBound = false;
			}
		};
	}
}
