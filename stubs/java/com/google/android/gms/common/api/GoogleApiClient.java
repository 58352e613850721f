/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<Api> mApis = new ArrayList<Api>();

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.add(callbacks);
			return this;
		}

		// The stand-in's sign-in does not fail, so no failure listener is ever called
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder addApi(Api api)
		{
			mApis.add(api);
			return this;
		}

		public Builder addScope(Scope scope)
		{
			// The scope is dropped here, unlike Play services, which asks the player for that
			// scope at sign-in.
			return this;
		}

		public GoogleApiClient build()
		{
			// This builds even when no API was added, where the library's build refuses with an
			// exception.
			return new GoogleApiClient(this);
		}
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<Api> mApis;
	private volatile boolean mConnecting;
	private volatile boolean mConnected;

	private GoogleApiClient(Builder builder)
	{
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mApis = builder.mApis;
	}

	public Context getContext()
	{
		return mContext;
	}

	// Signs the player in; the callbacks hear of it on the main thread
	public void connect()
	{
		if (mConnected || mConnecting)
			return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (!mConnecting)
					return;
				mConnecting = false;
				mConnected = true;
				for (ConnectionCallbacks callbacks : mCallbacks)
					callbacks.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public boolean isConnecting()
	{
		return mConnecting;
	}

	public boolean hasConnectedApi(Api api)
	{
		return mConnected && mApis.contains(api);
	}
}
