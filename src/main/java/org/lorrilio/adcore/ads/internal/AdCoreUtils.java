/*
 * Keeps one shared SharedPreferences store for string values and reads display metrics. Instance
 * helpers build on those metrics to convert dp to pixels and to report the screen size in portrait
 * orientation. initPrefs must be called before saveValue or getValue, because both use the static
 * fields it sets.
 */
package org.lorrilio.adcore.ads.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AdCoreUtils{

	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

	public static void initPrefs(Context context) {
		prefs = context.getSharedPreferences("adeaz-lorrilio-config", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	public static void saveValue(String key, String value) {
		prefsEditor.putString(key, value);
		// commit writes to disk synchronously, so each save blocks until it is stored.
		prefsEditor.commit();
	}

	public static String getValue(String key) {
		// Returns null when the key has never been saved.
		return prefs.getString(key, null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// On API 17 and above, getRealMetrics counts the full display including system bars; older
		// versions fall back to getMetrics, which leaves them out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getRealMetrics(displayMetrics);
		} else {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(displayMetrics);
		}
		return displayMetrics;
	}

	public final int dpToPx(Context context, int dp) {
		try {
			DisplayMetrics displayMetrics = AdCoreUtils.getDisplayMetrics(context);
			// The cast truncates the result: 52 dp at density 2.75 gives 143.0, which becomes 143
			// px.
			return (int) (dp * displayMetrics.density);
		} catch (Exception e) {
			// If the metrics cannot be read, the dp value is returned unscaled.
			return dp;
		}
	}
 
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public final Rect getScreenRect(Context context) {
		DisplayMetrics displayMetrics = AdCoreUtils.getDisplayMetrics(context);
		Rect screenRect = null;
		try {
			// Swaps the sides so the width is always the shorter one: a 1920x1080 landscape
			// display gives Rect(0, 0, 1080, 1920).
			if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
				screenRect = new Rect(0, 0, displayMetrics.heightPixels, displayMetrics.widthPixels);
			} else {
				screenRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
			}
		}
		catch (Exception e) { }

		return screenRect;
	}

}
