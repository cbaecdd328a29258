/*
 * Wraps one Dianview interstitial slot for the aggregation layer, turning the SDK's callbacks and
 * readiness polls into an integer status and analytics events. preload stores the activity and
 * ids, sets status 1 and creates the InterstitialAd on the UI thread once, reusing it for later
 * loads. getStatusCode polls the ad and moves the status to 2 when it is ready, and show plays the
 * ad only while isCacheReady is set. The inner listener shares isCacheReady, mStatusCode and
 * mOurBlockId with these methods, setting 3 on presentation and 4 on failure, and forwards events
 * to the aggregation listener.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianjoy.video.InterstitialAd;
import com.dianjoy.video.InterstitialAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class DianviewInterstitial extends BasePlatform {

    private final static String TAG = "ValretixAd_DianviewInterstitial";

    /**
     * Set by onAdReady or by a ready poll in getStatusCode, and cleared by show and onAdPresent;
     * show does nothing while it is false.
     */
    private boolean isCacheReady = false;
    /**
     * Status read by the aggregation layer: 0 until a valid preload, 1 after one, 2 once a poll
     * finds the ad ready, 3 when showing or shown, 4 after a load failure.
     */
    private int mStatusCode;
    private Activity mActivity;
    private Context mContext;
    private String mBlockId;
    private String mOurBlockId;
    private InterstitialAd mInterstitialAd;
    private InterstitialAggregationAdEventListener mAdEventListener;
    private DianviewInterstitialListener mDianviewListener;

    @Override
    public int getStatusCode(String ourBlockId) {

        // Before a preload has created the ad, the stored status is returned unchanged.
        if (mInterstitialAd != null) {
            boolean canShow = mInterstitialAd.isAdReady();

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "getStatusCode canShow-->" + canShow);
            }

            // Event 13 is posted only on the transition into readiness, so repeated polls of a
            // ready ad report it once. If onAdReady has already set the flag, the status still
            // becomes 2 but no event 13 is posted.
            if (canShow) {
                if (!isCacheReady) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "DianView AnalysisBuilder CACHE_READY");
                    }
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "13", "1.3.0", "Dianview", "1"));
                }
                mStatusCode = 2;
                isCacheReady = true;
            }
        }
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String appSecret, String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // These are stored before validation, so they are replaced even when the checks below
        // reject the call.
        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();
        mBlockId = pBlockId;

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "preload appkey-->" + pAppkey);
            Log.i(TAG, "preload blockId-->" + pBlockId);
        }

        // Returning here happens before status 1 is set, leaving the status, listener and our block
        // id from any earlier call in place.
        if (TextUtils.isEmpty(pAppkey)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Dianview appkey must not be null");
            }
            return;
        }

        if (TextUtils.isEmpty(pBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Dianview blockId must not be null");
            }
            return;
        }

        mAdEventListener = interstitialAggregationAdEventListener;
        mOurBlockId = ourBlockId;

        // Status 1 and event 14 are recorded before the load request, which for a new ad runs
        // later on the UI thread.
        mStatusCode = 1;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "14", "1.3.0", "Dianview", "1"));
        // The ad and its listener are built on the UI thread only the first time; later preloads
        // call loadAd on the existing ad, whose listener stays attached.
        if (mInterstitialAd == null) {
            pActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mInterstitialAd = new InterstitialAd(pActivity, pAppkey, pBlockId);
                    mDianviewListener = new DianviewInterstitialListener();
                    mInterstitialAd.setAdListener(mDianviewListener);
                    mInterstitialAd.loadAd();
                }
            });
        } else {
            mInterstitialAd.loadAd();
        }
    }

    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        mOurBlockId = pOurBlockId;
        if (mDianviewListener == null) {
            mDianviewListener = new DianviewInterstitialListener();
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Dianview show isCacheReady-->" + isCacheReady);
        }

        // The flag is cleared and the status set to 3 before the UI-thread post, so a second show
        // arriving before the runnable runs finds the flag false and does nothing.
        if (isCacheReady) {
            isCacheReady = false;
            mStatusCode = 3;
            pActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "1.3.0", "Dianview", "1"));
                    // showAd uses the activity passed to show, while listener callbacks report the
                    // activity saved by preload.
                    mInterstitialAd.showAd(pActivity);
                }
            });
        } else {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Dianview is not fetch");
            }
        }
    }

    private class DianviewInterstitialListener implements InterstitialAdListener {

        @Override
        public void onAdReady() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdReady");
            }
            // Only the flag changes here; status 2 is set by the next getStatusCode poll.
            isCacheReady = true;
        }

        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdPresent");
            }
            mStatusCode = 3;
            if (mAdEventListener != null) {
                mAdEventListener.onAdShow(mActivity, mOurBlockId, "Dianview");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "8", "1.3.0", "Dianview", "1"));
            // With the flag cleared, a further show needs a new ready signal from onAdReady or a
            // poll.
            isCacheReady = false;
        }

        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdClick");
            }

            if (mAdEventListener != null) {
                mAdEventListener.onAdClick(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "10", "1.3.0", "Dianview", "1"));
        }

        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdDismissed");
            }
            if (mAdEventListener != null) {
                mAdEventListener.onAdClose(mActivity, mOurBlockId);
            }
            // The status stays at 3 after dismissal until a later preload or a ready poll changes
            // it.
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "9", "1.3.0", "Dianview", "1"));
        }

        @Override
        public void onAdFailed(final String msg) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdFailed：" + msg);
            }
            // Unlike the other callbacks, a failure posts no analytics event.
            mStatusCode = 4;
            if (mAdEventListener != null) {
                mAdEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }
    }
}
