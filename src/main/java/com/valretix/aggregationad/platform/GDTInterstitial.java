/*
 * Interstitial adapter for GDT, guarded by a Class.forName check, so a missing SDK makes preload
 * do nothing. preload reports event "14", creates the InterstitialAD and its GDTListener once,
 * sets statusCode to 1 and starts a load; show reports "16" and displays the ad only when
 * statusCode is 2.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Interstitial adapter for GDT. One InterstitialAD is created on the first preload and reloaded on
 * later ones; GDTListener sets statusCode from its callbacks.
 */
public class GDTInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_GDTInterstitial";
    /**
     * Package-visible so GDTListener can set it; getStatusCode returns it whatever ourBlockId is
     * passed.
     */
    int statusCode = 0;
    private InterstitialAD mInterstitialAD;
    private Context mContext;
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_Interstitial preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "14", "4.9.542", "GDT", "1"));
        // The ad object and its listener are built only on the first preload, so later calls keep
        // the first activity, appKey, blockId, ourBlockId and listener and only reload.
        if (mInterstitialAD == null) {
            mInterstitialAD = new InterstitialAD(activity, appKey, blockId);
            mInterstitialAD.setADListener(new GDTListener(activity, mOurBlockId, listener, this));
        }
        // Reset to 1 on every preload, so an earlier ready or shown state is cleared until
        // GDTListener reports again.
        statusCode = 1;
        mInterstitialAD.loadAD();
    }

    /**
     * Shows only a ready ad; otherwise nothing happens.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_Interstitial show: " + ourBlockId + " " + statusCode);
        }
        // Any other status, or a preload that stopped at the class check, leaves show doing
        // nothing.
        if (statusCode == 2 && mInterstitialAD != null) {
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "4.9.542", "GDT", "1"));
            mInterstitialAD.show(activity);
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return statusCode;
    }
}
