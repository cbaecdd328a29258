/*
 * Callback contract for a rewarded video ad's life cycle, from initialization and loading through
 * playback, reward, click and close.
 */
package org.lorrilio.ads;

/**
 * Events of the rewarded video ad.
 */
public interface LorrilioRewardedVideoAdListener {

	void onVideoError();

	void onInitializationSucceeded();

	void onInitializationFailed();

	void onAdLoaded();

	void onAdOpened();

	void onVideoStarted();

	void onAdClosed();

	void onRewarded();

	void onAdClicked();

	void onAdFailedToLoad();

	void onAdLeftApplication();
}
