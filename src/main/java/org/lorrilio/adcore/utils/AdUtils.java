/*
 * Static helpers for the ad client: they build ad request URLs from a slot id, screen size and
 * network type, convert dip to pixels, and read window, network and package state. They also open
 * deep links, request permissions and pick cache file paths for downloads. The URL builders chain:
 * the count and size variants append to buildAdUrl's result. buildAdUrl reads the mutable baseUrl
 * at call time, so reassigning baseUrl changes every URL built afterwards.
 */
package org.lorrilio.adcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;

import org.lorrilio.adcore.ads.LorrilioController;

public final class AdUtils {

	/** The ad server's request URL; the query (slotid, screen size, ...) is appended to it. */
	public static String baseUrl = "http://ad.lorrilio.example/ad";

	public static String buildAdUrl(String slotId, Activity activity) {
		// Only slotId is URI-encoded, because the other parameters are integers. Example: slot "a
		// b" on a 1080x1920 Wi-Fi device gives baseUrl?slotid=a%20b&sw=1080&sh=1920&net=1.
		return baseUrl + "?slotid=" + Uri.encode(slotId) + "&sw=" + getScreenWidth(activity) + "&sh="
				+ getScreenHeight(activity) + "&net=" + getNetworkType(activity);
	}

	public static String buildAdUrlWithCount(String slotId, int count, Activity activity) {
		return buildAdUrl(slotId, activity) + "&adcount=" + count;
	}

	public static String buildAdUrlWithSize(String slotId, int width, int height, Activity activity) {
		return buildAdUrl(slotId, activity) + "&width=" + width + "&height=" + height;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isFullscreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the int cast rounds positive values half up. Example: 10 dip at
		// density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 1 on WIFI, 0 otherwise. */
	public static int getNetworkType(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// No active network and any exception from the service lookup both report 0, the same
			// as a connected non-Wi-Fi network.
			return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Opens the deep link when an app handles it. */
	public static boolean openDeeplink(String url, Context context) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-Activity context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resolving first returns false when no app handles the URI, instead of letting
		// startActivity throw.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	public static void requestMissingPermissions(Activity activity, String[] permissions) {
		// requestPermissions exists only from API 23, so on older devices nothing is requested.
		// Request code 0 is used for every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(permissions, 0);
		}
	}

	/** True when the package is installed at exactly this version. */
	public static boolean isPackageVersion(Context context, String packageName, int versionCode) {
		try {
			// An uninstalled package throws NameNotFoundException, which the catch turns into
			// false.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode == versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/** The file a download from this URL is kept in, under the app's (external) cache. */
	public static String getCachePath(String url) {
		Context context = LorrilioController.getContext();
		// getExternalCacheDir returns null when external storage is unavailable, and the internal
		// cache is used instead.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir = new File(dir, "lorrilio");
		dir.mkdirs();
		// The name is the hex form of url.hashCode(), so the same URL always maps to the same
		// path. Example: a hash of 255 gives "ff", and a negative hash gives eight hex digits.
		return new File(dir, Integer.toHexString(url.hashCode())).getPath();
	}
}
