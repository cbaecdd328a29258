/*
 * Contract each interstitial adapter implements: preload starts a load with the network's keys and
 * reports through the listener, show displays a ready ad, and getStatusCode returns the load state
 * for ourBlockId.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;

import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * An interstitial adapter. Status codes: 0 nothing yet, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BasePlatform {
    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                                 InterstitialAggregationAdEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode(String ourBlockId);
}
