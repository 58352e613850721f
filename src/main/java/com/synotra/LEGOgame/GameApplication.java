/*
 * Verifies at startup that the package's first signing certificate hashes to one fixed value, and
 * ends the process when it does not. onCreate runs this check before the framework's own setup,
 * and any error raised during the check escapes unchecked.
 */
package com.synotra.LEGOgame;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

public class GameApplication extends android.app.Application 
	{
		private static String TAG = "TTF-GameApplication";
		
		private void checkSignature(){
			//check signature here
			try
			{
				long SIGN_HASH = 1961694519;/* expected signature hash code */
				PackageInfo pi;
				pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	
				// Only the first signature is compared, by its int hashCode widened to long, so
				// the whole certificate is reduced to one number.
				long currentSignature = pi.signatures[0].hashCode();
				if (SIGN_HASH != currentSignature)
				{
				   	Process.killProcess(Process.myPid());
					int some = 1/0;
				}
			}
			catch (Throwable e)
			{
				throw rethrow(e);
			}
			
		}
		
		@Override
		public void onCreate() {
			checkSignature();
			super.onCreate();
		}

		// Rethrows any throwable without declaring it
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
