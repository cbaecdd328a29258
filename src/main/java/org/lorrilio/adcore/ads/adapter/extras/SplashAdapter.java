/*
 * Splash adapter contract: request an ad into a ViewGroup container with context, listener, tag
 * params, class name and extras.
 */
package org.lorrilio.adcore.ads.adapter.extras;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

public interface SplashAdapter {

	void requestSplashAd(Context context, AdapterListener listener, JSONObject tagParams, ViewGroup container,
			String className, JSONObject extras);

	void onDestroy();
}
