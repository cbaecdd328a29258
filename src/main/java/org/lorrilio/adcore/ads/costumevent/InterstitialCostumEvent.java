package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

/**
 * An interstitial network named by the server. The class needs a public no-argument constructor.
 */
public interface InterstitialCostumEvent {

	void requestInterstitialAd(Context context, AdapterListener listener, JSONObject data, JSONObject settings);

	void showInterstitial();

	void onDestroy();
}
