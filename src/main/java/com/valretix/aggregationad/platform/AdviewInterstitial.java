/*
 * Interstitial adapter that finds AdInstlBIDView by class name, builds it through its (Context,
 * String, String) constructor and attaches an AdviewListener, all by reflection. preload must come
 * first: it sets mContext, mOurBlockId and statusCode, and show acts only once the listener has
 * moved statusCode to 2. Report events are tagged "Adview" with adType "1".
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Interstitial adapter for the Adview SDK. The AdInstlBIDView is built and driven by reflection;
 * AdviewListener sets statusCode from its callbacks and detaches the ad view on close.
 */
public class AdviewInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_AdviewInterstitial";
    /**
     * Package-visible so AdviewListener can update it. getStatusCode ignores its argument and
     * returns this one value.
     */
    int statusCode = 0;
    Class<?> adInstlBIDView;
    Object mAdInstlBIDViewInstance;
    private Context mContext;
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            adInstlBIDView = Class.forName("com.kuaiyou.adbid.AdInstlBIDView");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Adview_Interstitial preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        // The application context is kept instead of the activity, and only the first preload sets
        // it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // An empty ourBlockId keeps the previous one, which starts as "".
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "14", "3.4.2", "Adview", "1"));
        try {
            // Set before the view is created, so a load in progress reads as 1; a reflection
            // failure below turns it into 4 and calls onAdFailed. Each preload builds a new view
            // instance.
            statusCode = 1;
            mAdInstlBIDViewInstance = adInstlBIDView.getConstructor(Context.class, String.class, String.class)
                    .newInstance(activity, appKey, blockId);
            adInstlBIDView.getMethod("setOnAdInstlListener", OnAdViewListener.class)
                    .invoke(mAdInstlBIDViewInstance, new AdviewListener(activity, listener, this));
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = 4;
            if (listener != null) {
                listener.onAdFailed(activity, mOurBlockId);
            }
        }
    }

    /**
     * Shows only a ready ad; otherwise nothing happens.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Adview_Interstitial show: " + ourBlockId + " " + statusCode);
        }
        // Only status 2 leads to a show; otherwise no event is posted.
        if (statusCode != 2 || mAdInstlBIDViewInstance == null) {
            return;
        }
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "3.4.2", "Adview", "1"));
        try {
            // A failure in showInstl is only printed, and statusCode stays unchanged.
            adInstlBIDView.getMethod("showInstl", Activity.class).invoke(mAdInstlBIDViewInstance, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return statusCode;
    }

    String getOurBlockId() {
        return mOurBlockId;
    }
}
