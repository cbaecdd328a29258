/*
 * Adapts GDT interstitial SDK callbacks for one aggregation block. Each callback writes a status
 * into the statusCode field of the GDTInterstitial it was built with, posts a report event through
 * AnalysisBuilder, or both. It also forwards the event to the aggregation listener when one is
 * set. The activity, block id and listener are fixed at construction.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.qq.e.ads.interstitial.InterstitialADListener;

public class GDTListener implements InterstitialADListener {

    private static final String TAG = "ValretixAd_GDTListener";
    private Context mContext;
    private String mOurBlockId;
    private Activity mActivity;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private GDTInterstitial mGdtInterstitial;

    /**
     * Reads the application context right away, so activity must be non-null. interstitial must be
     * non-null before any callback that sets a status fires.
     */
    public GDTListener(Activity activity, String ourBlockId,
            InterstitialAggregationAdEventListener interstitialAggregationAdEventListener, GDTInterstitial interstitial) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        this.mOurBlockId = ourBlockId;
        this.mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        this.mGdtInterstitial = interstitial;
    }

    @Override
    public void onADReceive() {
        // Status 2 marks the ad as received. The report is posted before the listener's
        // onCacheReady runs.
        mGdtInterstitial.statusCode = 2;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                mOurBlockId, "13", "4.9.542",
                "GDT", "1"));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
        }
    }

    @Override
    public void onNoAD(int errorCode) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.e(TAG, "GDT errorcode： " + errorCode);
        }
        // errorCode is only logged in debug mode and is not passed on to the listener.
        mGdtInterstitial.statusCode = 4;
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
        }
    }

    @Override
    public void onADOpened() {
        // Opening sets status 3 and fires onAdShow; the matching report is posted separately from
        // onADExposure.
        mGdtInterstitial.statusCode = 3;
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mOurBlockId, "GDT");
        }
    }

    @Override
    public void onADExposure() {
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                        mOurBlockId, "8", "4.9.542",
                        "GDT", "1"));
    }

    @Override
    public void onADClicked() {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                mOurBlockId, "10", "4.9.542",
                "GDT", "1"));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClick(mActivity, mOurBlockId);
        }
    }

    /**
     * Leaving the app produces no report, status change or callback.
     */
    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        // Closing reports and notifies the listener, but leaves the status as onADOpened set it.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                mOurBlockId, "9", "4.9.542",
                "GDT", "1"));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mOurBlockId);
        }

    }
}
