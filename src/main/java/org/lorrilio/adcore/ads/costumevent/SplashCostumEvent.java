package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

/**
 * A splash network named by the server. The class needs a public no-argument constructor.
 */
public interface SplashCostumEvent {

	void requestSplashAd(Context context, AdapterListener listener, JSONObject data, JSONObject settings,
			ViewGroup container);

	void onDestroy();
}
