package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

/**
 * A banner network named by the server. The class needs a public no-argument constructor.
 */
public interface BannerCostumEvent {

	void requestBannerAd(Context context, AdapterListener listener, JSONObject data, Map<String, String> extras,
			JSONObject settings);

	View getBannerView();

	void onDestroy();
}
