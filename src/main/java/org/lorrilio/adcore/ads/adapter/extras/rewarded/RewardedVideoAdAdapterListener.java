/*
 * Callbacks a rewarded video custom event raises through initialization, loading, playback,
 * reward, click and close. Each passes the event itself, so one listener can serve several events.
 * The failure callbacks add an int error code, and the reward callback adds an untyped reward
 * object.
 */
package org.lorrilio.adcore.ads.adapter.extras.rewarded;

import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;

/**
 * Events of a rewarded video custom event. The event may be passed as null.
 */
public interface RewardedVideoAdAdapterListener {

	void onInitializationSucceeded(RewardedVideoAdCostumEvent event);

	void onInitializationFailed(RewardedVideoAdCostumEvent event, int errorCode);

	void onAdLoaded(RewardedVideoAdCostumEvent event);

	void onAdFailedToLoad(RewardedVideoAdCostumEvent event, int errorCode);

	void onAdOpened(RewardedVideoAdCostumEvent event);

	void onVideoStarted(RewardedVideoAdCostumEvent event);

	void onVideoError(RewardedVideoAdCostumEvent event);

	void onAdClosed(RewardedVideoAdCostumEvent event);

	void onRewarded(RewardedVideoAdCostumEvent event, Object reward);

	void onAdClicked(RewardedVideoAdCostumEvent event);

	void onAdLeftApplication(RewardedVideoAdCostumEvent event);
}
