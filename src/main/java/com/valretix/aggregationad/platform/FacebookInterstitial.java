/*
 * Wraps one Facebook interstitial behind the aggregation platform interface. preload checks that
 * the Facebook SDK class exists, stores the caller's activity, listener and block id, and posts a
 * report event. It then creates or reloads the ad on the UI thread. The ad's listener turns SDK
 * callbacks into report events, statusCode changes and calls on the latest aggregation listener.
 * show displays the ad only once it is loaded, and getStatusCode returns the one status kept for
 * the whole instance.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class FacebookInterstitial extends BasePlatform {
 
    private static final String TAG ="ValretixAd_FacebookInterstitial";
    /**
     * Single status for this wrapper. It starts at 0, is set to 1 before each loadAd, 2 on load, 3
     * on display and 4 on error; dismissal sets 2 or 3 depending on whether the ad still reports
     * loaded.
     */
    private int statusCode = 0;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Set from the first preload's activity and reused for report events and ad creation; later
     * activities do not replace it.
     */
    private Context mContext;
    /**
     * Only non-empty ids from preload or show overwrite it. For example, preload with "a" then
     * with "" still reports under "a".
     */
    private String mOurBlockId = "";
    private Activity mActivity;
    private InterstitialAggregationAdEventListener mListener;

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, String appSecret,
            final String ourBlockId,
            final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        try {
            // Class.forName throws when the Facebook SDK class is not on the classpath; the catch
            // returns before any field is set, so preload then does nothing.
            Class<?> facebookClass = Class.forName("com.facebook.ads.InterstitialAd");
            if (facebookClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // The callbacks go to the activity and event listener of the latest preload.
        mActivity = activity;
        mListener = interstitialAggregationAdEventListener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Facebook preload: " + activity + " " + blockId + " " + ourBlockId);
        }

        // Posted on the calling thread on every preload, including calls where the ad is already
        // loaded and no reload follows.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean(mOurBlockId, "14", "4.13.2", "Facebook", "1"));

        // runOnUiThread runs the block at once on the UI thread and otherwise posts it, so
        // statusCode may still hold its old value right after preload returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad and its listener are built only once. blockId from the first preload
                // stays in use, and later calls only reload.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(mContext, blockId);
                    // These callbacks read mActivity, mListener and mOurBlockId when they fire, so
                    // they use whatever the most recent preload or show stored.
                    mInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialDisplayed: " + ad);
                            }
                            statusCode = 3;
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK
                                    .getInstance()
                                    .generateReportInfoBean(mOurBlockId, "8", "4.13.2",
                                            "Facebook",
                                            "1"));
                            if (mListener != null) {
                                mListener.onAdShow(mActivity, mOurBlockId, "Facebook");
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialDismissed: " + ad);
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK
                                    .getInstance()
                                    .generateReportInfoBean(mOurBlockId, "9", "4.13.2",
                                            "Facebook", "1"));
                            // A dismissed ad that still reports loaded counts as ready again (2);
                            // otherwise the status stays 3 until a later preload reloads it.
                            if (mInterstitialAd.isAdLoaded()) {
                                statusCode = 2;
                            } else {
                                statusCode = 3;
                            }
                            if (mListener != null) {
                                mListener.onAdClose(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onError: " + ad.getPlacementId() + " " + adError.getErrorMessage());
                            }
                            // The ad object is kept after an error; because it is not loaded, the
                            // next preload takes the reload branch.
                            statusCode = 4;
                            if (mListener != null) {
                                mListener.onAdFailed(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdLoaded: " + ad);
                            }
                            statusCode = 2;
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK
                                    .getInstance()
                                    .generateReportInfoBean(mOurBlockId, "13", "4.13.2",
                                            "Facebook", "1"));
                            if (mListener != null) {
                                mListener.onCacheReady(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClicked: " + ad);
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK
                                    .getInstance()
                                    .generateReportInfoBean(mOurBlockId, "10", "4.13.2", "Facebook",
                                            "1"));
                            if (mListener != null) {
                                mListener.onAdClick(mActivity, mOurBlockId);
                            }
                        }
                    });
                    statusCode = 1;
                    mInterstitialAd.loadAd();
                } else if (!mInterstitialAd.isAdLoaded()) {
                    statusCode = 1;
                    mInterstitialAd.loadAd();
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Facebook show: " + activity + " " + blockId + " " + ourBlockId);
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a created and loaded ad this does nothing: no report and no
                    // callback. Any exception from the SDK here is caught and printed.
                    if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK
                                .getInstance()
                                .generateReportInfoBean(mOurBlockId, "16", "4.13.2",
                                        "Facebook", "1"));
                        mInterstitialAd.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // The argument only gates the debug log; the same statusCode is returned for every block
        // id.
        if (ourBlockId != null && AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Facebook getStatusCode: " + ourBlockId + " " + statusCode);
        }
        return statusCode;
    }
}
