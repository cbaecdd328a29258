package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;

/**
 * A rewarded video network named by the server. The class needs a public no-argument constructor.
 */
public interface RewardedVideoAdCostumEvent {

	void initialize(Context context, RewardedVideoAdAdapterListener listener, JSONObject data, JSONObject settings,
			String className);

	void loadAd(JSONObject data, JSONObject settings);

	void showVideo();

	boolean isInitialized();

	boolean isVideoLoaded();

	void onDestroy();
}
