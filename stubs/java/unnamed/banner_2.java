/*
 * Stand-in for the ad banner library, which no reachable registry serves. Ads are not rebuilt:
 * showBanner writes one log line and shows nothing.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

public final class banner_2
{
	public static void showBanner(Activity activity)
	{
		Log.i("banner_2", "showBanner " + activity.getClass().getName());
	}
}
