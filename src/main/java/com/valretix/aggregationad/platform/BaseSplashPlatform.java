/*
 * Contract for splash adapters: the same preload, show and getStatusCode flow as BasePlatform,
 * plus onPause, onResume and onDestory, which let the adapter follow the pause, resume and destroy
 * stages of the screen that hosts the ad.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;

import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * A splash adapter, with the activity's lifecycle calls. Status codes as in BasePlatform.
 */
public abstract class BaseSplashPlatform {
    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                                 InterstitialAggregationAdEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestory();
}
