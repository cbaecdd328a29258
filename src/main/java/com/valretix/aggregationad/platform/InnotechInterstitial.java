/*
 * Wraps a Lorrilio interstitial view for the aggregation SDK. preload stores the arguments, reuses
 * or builds a view for the block id and activity, and starts a load. The view's listener moves
 * statusCode to ready, shown or failed and forwards each event to the aggregation listener and
 * analytics. show runs on the UI thread and displays the interstitial only while statusCode is 2,
 * that is after onAdPlay and before exposure.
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

import org.lorrilio.adcore.ads.LorrilioController;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioInterstitialView;

/**
 * 插屏 innotech 预加载、加载、显示
 */
public class InnotechInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_InnotechInterstitial";
    private String mAppkey;
    private Context mContext;
    /**
     * Kept across preloads while the block id and activity match; set to null so a new one is
     * built otherwise.
     */
    private LorrilioInterstitialView mLorrilioInterstitialView;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private int statusCode = 0;   // 0 未准备好广告  1 已经预加载  2 已经准备好广告   3 已经开始播放   4 广告请求失败
    /**
     * Block id of the current view, compared against the next preload's argument to decide whether
     * the view can be reused.
     */
    private String mBlockId = "";
    private String mOurBlockId = "";   // 自己的广告位id

    @Override
    public void preload(final Activity context, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAggregationAdEventListener listener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {Log.i(TAG, "Innotech preload: " + mBlockId + " " + ourBlockId);}
        // A null listener keeps the one registered by an earlier call.
        if (listener != null) {
            mInterstitialAggregationAdEventListener = listener;
        }
        // Only the first call's application context is kept; it is used for analytics.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (!TextUtils.isEmpty(blockId)) {
            // A view keeps the block id and activity it was built with, so a new one needs a new view.
            if (!blockId.equals(mBlockId) || (mLorrilioInterstitialView != null && mLorrilioInterstitialView.activity != context)) {
                // For example, preload(A, "x") followed by preload(B, "x") builds a new view for
                // B, while a second preload(A, "x") calls loadAd on the existing view.
                mLorrilioInterstitialView = null;
            }
            mBlockId = blockId;
            // Set before every load, so reloading a view that was ready drops the status from 2
            // back to 1 until onAdPlay fires again.
            statusCode = 1;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "14", "1.6", "Innotech", "1"));
            // Later calls with the same block id and activity reuse the view built before; its
            // callbacks pass that activity.
            if (mLorrilioInterstitialView != null) {
                mLorrilioInterstitialView.loadAd();
            } else {
                // The controller is initialised whenever a view is built.
                LorrilioController.init(context, false);
                mLorrilioInterstitialView = new LorrilioInterstitialView(context, mBlockId);
                mLorrilioInterstitialView.setAdListener(new LorrilioAdListener() {
                    @Override
                    public void onNoAd() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onNoAd");}
                        // onNoAd and onLoadAdFailed are handled alike: status 4 and onAdFailed
                        // with the activity this view was built for.
                        statusCode = 4;
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(context, mOurBlockId);  // 广告请求失败
                        }
                    }

                    @Override
                    public void onAdPlay() {   // 广告可以播放的时候会回调
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdPlay");}
                        // Reaching 2 here is what lets show display the ad.
                        statusCode = 2;
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "13", "1.6", "Innotech", "1"));
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onCacheReady(context, mOurBlockId);  //  广告缓存完成
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdClosed");}
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "9", "1.6", "Innotech", "1"));
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdClose(context, mOurBlockId);  // 广告关闭
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdClicked");}
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "10", "1.6", "Innotech", "1"));
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdClick(context, mOurBlockId);  // 广告点击
                        }
                    }

                    @Override
                    public void onAdPreDraw() {
                        // Pre-draw, timeout and landing-page events are only logged and leave
                        // statusCode unchanged.
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdPreDraw");}
                    }

                    @Override
                    public void onAdExposured() {  // 广告曝光成功
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdExposured");}
                        // Once exposed the status is 3, so further show calls do nothing until a
                        // later preload reaches 2 again.
                        statusCode = 3;
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "8", "1.6", "Innotech", "1"));
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdShow(context, mOurBlockId, "Innotech");  // 广告播放
                        }
                    }

                    @Override
                    public void onAdTimeout() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdTimeout");}
                    }

                    @Override
                    public void onLoadAdFailed() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onLoadAdFailed");}
                        statusCode = 4;
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(context, mOurBlockId);  // 广告请求失败
                        }
                    }

                    @Override
                    public void onLandingPageOpened() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onLandingPageOpened");}
                    }
                });
                mLorrilioInterstitialView.loadAd();
            }
        } else {
            // With an empty block id no request is made, statusCode keeps its previous value and
            // only the failure is reported.
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdFailed(context, mOurBlockId);
            }
        }
    }

    @Override
    public void show(final Activity context, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {Log.i(TAG, "Innotech show: " + ourBlockId);}
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so the status check reflects the state at run time.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns without any listener call when no view exists or the ad is not ready.
                if (mLorrilioInterstitialView == null || statusCode != 2) {
                    return;
                }
                // The event is posted before showInterstitial; exposure is reported later through
                // onAdExposured.
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "1.6", "Innotech", "1"));
                mLorrilioInterstitialView.showInterstitial();
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // One status per instance; ourBlockId is not consulted.
        if (AggregationAdConfiguration.DEBUG_MODE) {Log.i(TAG, "Innotech getStatusCode: " + statusCode);}
        return statusCode;
    }
}
