/*
 * Rewarded video adapter contract: load, show, and query initialization and load state.
 */
package org.lorrilio.adcore.ads.adapter.extras;

import org.json.JSONObject;

public interface RewardedVideoAdAdapter {

	void loadAd(JSONObject tagParams, JSONObject extras);

	void showVideo();

	boolean isInitialized();

	boolean isVideoLoaded();
}
