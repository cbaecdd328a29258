/*
 * Receives Yumi interstitial SDK callbacks and relays each one. It writes the owning
 * YumiInterstitial's statusCode, posts an analytics event and forwards to the aggregation
 * listener. The block id is read through getOurBlockId() at each callback, so reports carry
 * whatever the owner holds at that moment, not a value captured at construction.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiListener implements IYumiInterstititalListener {


    private static final String TAG = "ValretixAd_YumiListener";

    private Context mContext;
    private Activity mActivity;
    private YumiInterstitial mYumiInterstitial;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    /**
     * All four references are fixed here. Every callback dereferences mYumiInterstitial, so it
     * must be non-null; a null listener only skips forwarding.
     */
    public YumiListener(Context context, Activity activity, InterstitialAggregationAdEventListener listener, YumiInterstitial yumiInterstitial) {
        this.mContext = context;
        this.mActivity = activity;
        this.mInterstitialAggregationAdEventListener = listener;
        this.mYumiInterstitial = yumiInterstitial;
    }

    @Override
    public void onInterstitialClicked() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialClicked");
        }
        //上报广告已点击
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mYumiInterstitial.getOurBlockId(), "10", "1.6.0", "Yumi", "1"));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClick(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPrepared() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialPrepared");
        }
        // Prepared writes 2 into the owner's statusCode; the report uses an empty block id.
        mYumiInterstitial.statusCode = 2;

        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "13", "1.6.0", "Yumi", "1"));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    /**
     * Failure writes 4 and forwards onAdFailed without posting any analytics event, unlike the
     * other callbacks.
     */
    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode errorCode) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialPreparedFailed: " + errorCode.getCode() + " " + errorCode.getMsg());
        }
        mYumiInterstitial.statusCode = 4;
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialExposure() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialExposure");
        }
        // Exposure writes 3 into the owner's statusCode before reporting and forwarding the show.
        mYumiInterstitial.statusCode = 3;
        //上报广告已展示
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mYumiInterstitial.getOurBlockId(), "8", "1.6.0", "Yumi", "1"));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mYumiInterstitial.getOurBlockId(), "Yumi");
        }
    }

    @Override
    public void onInterstitialClosed() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialClosed");
        }

        // Close posts two events: the first with the current block id, the second with an empty id
        // and a different event code. It leaves the owner's statusCode unchanged, so it stays 3
        // after a shown ad.
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mYumiInterstitial.getOurBlockId(), "9", "1.6.0", "Yumi", "1"));

        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "14", "1.6.0", "Yumi", "1"));

        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

}
