/*
 * Stand-in for Google Play services (sign-in, saved games, achievements), which is not rebuilt:
 * the player is signed in at once and saved games are kept in memory for the process.
 */
package com.google.android.gms.common.api;

import android.os.Looper;

import java.util.concurrent.Callable;

/** A call whose work is done, on the caller's thread, when its result is awaited. */
public class PendingResult<R extends Result>
{
	private final Callable<R> mCall;

	public PendingResult(Callable<R> call)
	{
		mCall = call;
	}

	public R await()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("await must not be called on the UI thread");
		try
		{
			// Checked exceptions from the work come out of await as IllegalStateException, while
			// Play services returns a failure status instead.
			return mCall.call();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
