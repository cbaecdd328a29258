package org.lorrilio.adcore.ads;

import android.content.Context;

import org.lorrilio.adcore.ads.internal.AdCoreUtils;

/**
 * The SDK's start: call init before building any ad view.
 */
public final class LorrilioController {

	private static Context appContext;

	/**
	 * Keeps the application context (for the cache paths) and opens the SDK's preferences.
	 *
	 * @param testMode the caller's test flag; it changes nothing here
	 */
	public static void init(Context context, boolean testMode) {
		appContext = context.getApplicationContext();
		AdCoreUtils.initPrefs(appContext);
	}

	public static Context getContext() {
		return appContext;
	}
}
