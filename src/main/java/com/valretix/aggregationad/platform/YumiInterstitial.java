/*
 * Wraps one Yumi SDK interstitial behind BasePlatform. The Yumi class must be loadable, or preload
 * does nothing. The first preload builds the interstitial and wires a YumiListener; later preloads
 * only request again. statusCode is 1 while a request is pending, and show acts only at 2. Each
 * preload and each real show posts a report event carrying the last non-empty block id.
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

/**
 * Interstitial adapter for Yumi. One Yumi interstitial is created on the first preload and requested
 * again on later ones; YumiListener sets statusCode from its callbacks.
 */
public class YumiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_YumiInterstitial";
    int statusCode = 0;
    private com.yumi.android.sdk.ads.publish.YumiInterstitial mInterstitial;
    private Context mContext;
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        // When the Yumi SDK class is absent, the lookup throws, the trace is printed and preload
        // returns with every field unchanged.
        try {
            Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Yumi_Interstitial preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        // Only the first activity's application context is kept; later calls reuse it for reports
        // and the listener.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // An empty id keeps the previous one, so reports carry the most recent non-empty id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Event "14" is posted on every preload, whether or not the interstitial already exists.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "14", "1.6.0", "Yumi", "1"));
        // The interstitial is bound to the first activity and blockId; blockId values from later
        // preloads are ignored.
        if (mInterstitial == null) {
            mInterstitial = new com.yumi.android.sdk.ads.publish.YumiInterstitial(activity, blockId);
            mInterstitial.setInterstitialEventListener(new YumiListener(mContext, activity, listener, this));
        }
        // Status is set before the request, so a callback that sets it during the request is not
        // overwritten afterwards.
        statusCode = 1;
        mInterstitial.requestYumiInterstitial();
    }

    /**
     * Shows only a ready ad; otherwise nothing happens.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (statusCode == 2 && mInterstitial != null) {
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "1.6.0", "Yumi", "1"));
            mInterstitial.showInterstitial();
        }
    }

    /**
     * The block id is ignored; this adapter has one status for all blocks.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        return statusCode;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }
}
