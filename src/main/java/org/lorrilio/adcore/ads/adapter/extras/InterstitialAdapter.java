/*
 * Interstitial adapter contract: request with context, listener, tag params, class name and
 * extras, then show or destroy.
 */
package org.lorrilio.adcore.ads.adapter.extras;

import android.content.Context;

import org.json.JSONObject;

public interface InterstitialAdapter {

	void requestInterstitialAd(Context context, AdapterListener listener, JSONObject tagParams, String className,
			JSONObject extras);

	void showInterstitial();

	void onDestroy();
}
