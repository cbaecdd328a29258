/*
 * Callbacks that follow an ad from load to close, each tagged with the activity and ourBlockId;
 * onAdShow also names the platform that served the ad.
 */
package com.valretix.aggregationad.listener;

import android.app.Activity;

/**
 * Callbacks of the interstitial, splash and native adapters.
 */
public interface InterstitialAggregationAdEventListener {
    void onCacheReady(Activity activity, String ourBlockId);

    void onAdFailed(Activity activity, String ourBlockId);

    void onAdShow(Activity activity, String ourBlockId, String platformName);

    void onAdClick(Activity activity, String ourBlockId);

    void onAdClose(Activity activity, String ourBlockId);
}
