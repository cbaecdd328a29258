/*
 * Adapts the Uniplay interstitial SDK to the aggregation layer. preload checks that the SDK class
 * is present, validates the activity and app key, and posts a request report. Then, on the UI
 * thread, it either creates one InterstitialAd with a listener or reloads the existing one. The
 * listener's callbacks move statusCode through loading, ready, shown and failed, post analytics
 * events and forward each event to the aggregation listener. show displays the ad only when both
 * the SDK and statusCode say it is ready, so preload must have run and succeeded first.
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
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;

public class UniplayInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_UniplayInterstitial";

    /**
     * Application context taken from the preload activity and used for every analytics post; it
     * stays null until a preload gets past the activity check.
     */
    private Context mContext;
    private String mAppkey;
    /**
     * Created only on the first preload that reaches the UI-thread step; later preloads reuse this
     * object and only call loadInterstitialAd again, subject to the 7-second spacing.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    /**
     * 聚合广告状态: 0 未加载, 1 加载中, 2 已就绪, 3 已展示, 4 失败
     */
    private int statusCode = 0;
    /**
     * Block id passed with the show, click, close and failure reports. Only show() sets it
     * (preload ignores its ourBlockId argument), so callbacks that fire before a show with a
     * non-empty id report this empty string.
     */
    private String mOurBlockId = "";
    /**
     * Time in milliseconds of the last loadInterstitialAd call; the reload branch compares against
     * it to space requests more than 7 seconds apart.
     */
    private long timeStamp;

    @Override
    public void preload(final Activity activity, String platformId, String slotId, String appSecret,
                        String ourBlockId, InterstitialAggregationAdEventListener listener) {

        try {
            // Class.forName throws when the Uniplay SDK is not on the classpath; the catch then
            // returns before any field is touched, so statusCode keeps its previous value.
            Class<?> uniplay = Class.forName("com.uniplay.adsdk.InterstitialAd");
            if (uniplay == null) {
                return;
            }
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "Uniplay preload: " +
                        platformId + " " + ourBlockId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A null listener leaves in place whichever listener an earlier preload stored.
        if (listener != null) {
            mInterstitialAggregationAdEventListener = listener;
        }
        if (activity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "activity error");
            }
            // Validation failures only set statusCode to 4; the aggregation listener is not told.
            statusCode = 4;
            return;
        }
        mContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(platformId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "appKey error");
            }
            statusCode = 4;
            return;
        }
        mAppkey = platformId;
        //上报服务请求
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "14", "4.1.0", "Uniplay", "1"));

        // The anonymous listener below is built only when mInterstitialAd is still null, so its
        // callbacks keep the activity from that first preload even if later preloads pass a
        // different one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(activity, mAppkey);
                    mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {

                        @Override
                        public void onInterstitialAdReady() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialAdReady");
                            }
                            // Ready sets statusCode to 2, the only value show() accepts.
                            statusCode = 2;

                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "13", "4.1.0", "Uniplay", "1"));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdShow() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialAdShow");
                            }
                            statusCode = 3;
                            //上报广告已展示
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "8", "4.1.0", "Uniplay", "1"));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Uniplay");
                            }
                        }

                        @Override
                        public void onInterstitialAdClick() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialAdClick");
                            }
                            //上报广告已点击
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "10", "4.1.0", "Uniplay", "1"));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdFailed(String reason) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialAdFailed: " + reason);
                            }
                            // Failure marks statusCode 4 but keeps mInterstitialAd, so the next
                            // preload takes the reload branch below rather than creating a new ad.
                            statusCode = 4;

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdClose() {
                            // Close reports and forwards but leaves statusCode at 3, so show stays
                            // blocked until a new preload sets 1 and a ready callback sets 2.
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialAdClose");
                            }

                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "9", "4.1.0", "Uniplay", "1"));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }
                    });
                    // The loading state and timestamp are written before loadInterstitialAd, so a
                    // ready or failed callback arriving from that call is not overwritten by a
                    // later assignment of 1.
                    statusCode = 1;
                    timeStamp = System.currentTimeMillis();
                    mInterstitialAd.loadInterstitialAd();
                } else {
                    // A reload needs more than 7000 ms since the last load. Example: a load at t=0
                    // and a preload at t=5000 gives 5000 > 7000 false, so only the warning is
                    // logged. A preload at t=8000 passes, sets status 1 and resets timeStamp to
                    // 8000.
                    if (System.currentTimeMillis() - timeStamp > 7 * 1000) {
                        statusCode = 1;
                        timeStamp = System.currentTimeMillis();
                        mInterstitialAd.loadInterstitialAd();
                    } else if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.w(TAG, "Uniplay must request interval 7 seconds!!!");
                    }
                }
            }
        });

    }

    @Override
    public void show(final Activity activity, String platformId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay show: " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the SDK's own readiness and statusCode 2 are required; after a display
                // statusCode is 3, so a second show without a fresh preload does nothing.
                if (mInterstitialAd != null && mInterstitialAd.isInterstitialAdReady()
                        && statusCode == 2) {

                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "4.1.0", "Uniplay", "1"));

                    mInterstitialAd.showInterstitialAd(activity);
                }
            }
        });
    }

    @Override
    public int getStatusCode(String blockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay getStatusCode: " + statusCode);
        }
        return statusCode;
    }
}
