/*
 * Adapts a house-ad interstitial library, which may be absent at runtime, to the aggregation
 * interface, and mirrors its load and display state in a status code. preload first checks that
 * the library class can be loaded by name, then validates the activity and block id, and starts
 * the library's init with a listener. That listener's callbacks update the status code, post
 * report events and forward each event to the aggregation listener under the block id given to
 * preload. show displays only once the library reports a cached ad, and it supplies the block id
 * used in report events.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import talvetro.housead.InterstitialHouseAdSDK;
import talvetro.housead.listener.InterstitialHouseAdListener;

public class HouseAdInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_HouseAdInterstitial";

    private Context mContext;
    /**
     * Set to 1 when init is requested, 2 on load, 3 on show, and 4 after a null activity, an empty
     * block id or a failed load. It stays 0 if preload never gets past the class check.
     */
    private int statusCode = 0;

    /**
     * Block id put into report events. Only show sets it, so events posted before the first show
     * carry an empty string.
     */
    private String mOurBlockId = "";

    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    @Override
    public void preload(Activity activity, String platformKey, String blockId, String appSecret, final String ourBlockId,
                        InterstitialAggregationAdEventListener interfaceEvent) {
        // Class.forName throws when the library class is not on the classpath. preload then
        // returns silently, leaving the status code and the listener as they were.
        try {
            Class<?> clazz = Class.forName("talvetro.housead.InterstitialHouseAdSDK");
            if (clazz == null) {
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAd preload: " + platformKey + " " + blockId + " " + ourBlockId);
        }

        // A null listener keeps the one from an earlier preload.
        if (interfaceEvent != null) {
            mInterstitialAggregationAdEventListener = interfaceEvent;
        }

        if (activity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "activity error");
            }
            statusCode = 4;
            return;
        }
        // The context is taken before the block id check, so it is set even when preload fails on
        // an empty id; the callbacks and show report through it.
        mContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(blockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "blockId error");
            }
            statusCode = 4;
            return;
        }

        statusCode = 1;

        // This request report and the loaded report use an empty block id rather than mOurBlockId.
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                "14",
                "0.3.0",
                "Valretix",
                "1"));
        // The callbacks give the aggregation listener the ourBlockId captured from this preload
        // call, while their report events use mOurBlockId from the latest show, so the two ids can
        // differ. They also pass on the activity supplied by the library, which shadows the
        // preload argument.
        InterstitialHouseAdSDK.getInstance().init(activity, platformKey, blockId, new InterstitialHouseAdListener() {
            @Override
            public void onAdClose(Activity activity, String msg) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdClose");
                }
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                "9",
                                "0.3.0",
                                "Valretix",
                                "1"));
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdClose(activity, ourBlockId);
                }
            }

            @Override
            public void onAdFailed(Activity activity, String msg, int errorCode) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdFailed: " + errorCode);
                }
                // A failure is forwarded without posting a report event.
                statusCode = 4;
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                }
            }

            @Override
            public void onAdClick(Activity activity, String msg) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdClick");
                }
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                "10",
                                "0.3.0",
                                "Valretix",
                                "1"));
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdClick(activity, ourBlockId);
                }
            }

            @Override
            public void onAdShow(Activity activity, String msg) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdShow");
                }
                statusCode = 3;
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                "8",
                                "0.3.0",
                                "Valretix",
                                "1"));
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdShow(activity, ourBlockId, "Valretix");
                }
            }

            @Override
            public void onAdLoaded(Activity activity, String msg) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdLoaded");
                }
                // Status 2 together with onCacheReady tells the aggregator a loaded ad is waiting
                // for show.
                statusCode = 2;
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                                "13",
                                "0.3.0",
                                "Valretix",
                                "1"));
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onCacheReady(activity, ourBlockId);
                }
            }
        });
    }

    /**
     * An empty ourBlockId keeps the previous one. With no cached ad in the library, nothing is
     * shown and neither a report nor a listener callback happens.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAd show: " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (InterstitialHouseAdSDK.getInstance().getCacheReady(activity)) {
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                            "16",
                            "0.3.0",
                            "Valretix",
                            "1"));
            InterstitialHouseAdSDK.getInstance().show(activity);
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAd getStatusCode: " + statusCode);
        }
        return statusCode;
    }
}
