/*
 * Bridges callbacks from the ad SDK's interstitial view to the aggregation layer, keyed by the
 * block id of the AdviewInterstitial it was built for. Received, displayed, clicked and closed
 * events post an analytics report through AnalysisBuilder, while received, displayed and failed
 * events write statusCode on that shared interstitial. Events reach the app listener only when one
 * was given. A close first detaches the ad view through reflection on handles the interstitial
 * stores.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdviewListener implements OnAdViewListener {

    private static final String TAG = "ValretixAd_AdviewListener";
    /**
     * Shared with the interstitial that created this listener: callbacks write its statusCode and
     * read its block id and its reflective view class and instance.
     */
    private AdviewInterstitial mAdviewInterstitial;
    /**
     * Application context, used only for analytics posts; listener callbacks receive mActivity
     * instead.
     */
    private Context mContext;
    private Activity mActivity;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    /**
     * activity and adviewInterstitial must be non-null, because the activity is dereferenced here
     * and the five event callbacks dereference the interstitial. A null listener is allowed
     * because every forward checks it.
     */
    public AdviewListener(Activity activity, InterstitialAggregationAdEventListener listener, AdviewInterstitial adviewInterstitial) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mInterstitialAggregationAdEventListener = listener;
        mAdviewInterstitial = adviewInterstitial;
    }

    @Override
    public void onAdClicked(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdClicked");
        }
        // Event code "10"; every post in this class passes the same trailing arguments and differs
        // only in the event code.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), "10", "3.4.2", "Adview", "1"));
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdClick(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdDisplayed(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdDisplayed: " + view);
        }
        // Status 3 marks the ad as displayed for anything polling the interstitial.
        mAdviewInterstitial.statusCode = 3;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), "8", "3.4.2", "Adview", "1"));
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mAdviewInterstitial.getOurBlockId(), "Adview");
        }
    }

    @Override
    public void onAdRecieved(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdRecieved: " + view);
        }
        // Status 2 is written before onCacheReady, so a listener that checks the status from that
        // callback already sees the ad as loaded.
        mAdviewInterstitial.statusCode = 2;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), "13", "3.4.2", "Adview", "1"));
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdRecieveFailed(View view, String errorMessage) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdRecieveFailed: " + view + "   " + errorMessage);
        }
        // A failed load posts no analytics event, only this listener call.
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mAdviewInterstitial.getOurBlockId());
        }
        // Status 4 is written after the listener returns, so during onAdFailed the interstitial
        // still reports its earlier status.
        mAdviewInterstitial.statusCode = 4;
    }

    @Override
    public void onAdClosedAd(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdClosedAd: " + view);
        }
        try {
            // Detach the closed ad view from the interstitial host through reflection
            if (null != mAdviewInterstitial.adInstlBIDView && null != mAdviewInterstitial.mAdInstlBIDViewInstance) {
                // getMethod finds only public methods, inherited ones included. A lookup or call
                // failure is printed, and the close event is still posted and forwarded below.
                Method removeView = mAdviewInterstitial.adInstlBIDView.getMethod("removeView", View.class);
                removeView.invoke(mAdviewInterstitial.mAdInstlBIDViewInstance, view);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), "9", "3.4.2", "Adview", "1"));
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    /**
     * These three callbacks exist for the interface and only log; they change no status and notify
     * nobody.
     */
    @Override
    public void onAdSpreadPrepareClosed() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdSpreadPrepareClosed");
        }
    }

    @Override
    public void onAdClosedByUser() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdClosedByUser");
        }
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup view, int type, int customValue) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdNotifyCustomCallback");
        }
    }
}
