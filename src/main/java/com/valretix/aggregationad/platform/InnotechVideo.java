/*
 * Loads and plays a rewarded video through the Lorrilio SDK. It reports progress both as integer
 * codes in statusCode and as calls on a VideoEventListener. preload checks the activity and block
 * id, then on the UI thread either reloads the existing LorrilioRewardedVideoAd or creates it,
 * attaches a listener and loads it. The listener moves statusCode as events arrive (2 on load, 3
 * on start, 4 on errors), and isReward records whether onRewarded came before the close. show
 * plays only when the SDK object reports itself initialized and loaded and statusCode is 2; it
 * uses the activity stored by preload, so a successful preload must come first.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import org.lorrilio.adcore.ads.LorrilioController;
import org.lorrilio.ads.LorrilioRewardedVideoAd;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;

/**
 * Rewarded-video placement on the Lorrilio SDK. One LorrilioRewardedVideoAd is kept across preloads,
 * and its state is tracked in statusCode, which getStatusCode returns.
 */
public class InnotechVideo extends VideoBasePlatform {
    private static final String TAG = "ValretixAd_InnotechVideo";
    private VideoEventListener mVideoEventListener;
    /**
     * Last non-null activity given to preload. show posts to its UI thread, and the SDK callbacks
     * report against it.
     */
    private Activity mActivity;
    /**
     * Application context of mActivity, used for every report event.
     */
    private Context mContext;
    private String mAppkey;

    /**
     * 0 before any preload, 1 once a block id is accepted, 2 when a video is loaded, 3 once
     * playback starts, 4 after bad input, a failed show or an SDK error.
     */
    private int statusCode = 0;

    /**
     * Set only by show from a non-empty ourBlockid. Callbacks fired by a load before the first
     * show therefore send the empty string.
     */
    private String mOurBlockId = "";
    /**
     * Block id from adinfo. It is read only when the ad object is first created, so a later
     * preload with another adinfo updates this field but reuses the object built with the first
     * id.
     */
    private String mBlockId = "";

    /**
     * Created lazily by the first preload that passes validation; later preloads reuse it.
     */
    private LorrilioRewardedVideoAd mLorrilioRewardedVideoAd;
    /**
     * Set by onRewarded and cleared after onAdClosed reports it, so each playback reports only its
     * own reward.
     */
    private boolean isReward = false;

    @Override
    public String getPlatformName() {
        return "Innotech";
    }

    /**
     * appkey is only logged and secretkey is unused; adinfo is the Lorrilio block id.
     */
    @Override
    public void preload(final Activity activity, String appkey, String adinfo, String secretkey, VideoEventListener videoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) Log.i(TAG, "Innotech preload: " + appkey + adinfo);

        // If the Lorrilio class cannot be loaded, preload returns before touching any field.
        // statusCode and the listener then keep their earlier values.
        Class c;
        try {
            c = Class.forName("org.lorrilio.ads.LorrilioRewardedVideoAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (c == null) {
            return;
        }

        // The listener is stored before the activity and block id are checked, so a rejected
        // preload still replaces it.
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        // A null activity sets statusCode to 4 without calling the listener; mActivity keeps its
        // earlier value.
        if (activity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.e(TAG, "activity error");
            statusCode = 4;
            return;
        } else {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        // An empty block id also sets 4 silently. Otherwise statusCode becomes 1 before the
        // asynchronous load begins.
        if (TextUtils.isEmpty(adinfo)) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.e(TAG, "pBlockId error");
            statusCode = 4;
            return;
        } else {
            mBlockId = adinfo;
            statusCode = 1;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuse path: a load is requested only if no video is loaded. A video already
                // loaded sets statusCode back to 2 at once without calling onVideoReady, so a
                // caller waiting for that callback must also poll getStatusCode.
                if (mLorrilioRewardedVideoAd != null) {
                    if (!mLorrilioRewardedVideoAd.isVideoLoaded()) {
                        AnalysisBuilder
                                .getInstance()
                                .postEvent(
                                        mContext,
                                        InterstitalAggregationSDK
                                                .getInstance()
                                                .generateReportInfoBean(
                                                        "", "6", "1.6", "Innotech", "0"));
                        mLorrilioRewardedVideoAd.loadAd();
                    } else {
                        statusCode = 2;
                    }
                } else {
                    // First-use path: initialize the SDK, bind the ad to mActivity and mBlockId,
                    // and attach the listener before loadAd so this load's callbacks reach it.
                    LorrilioController.init(mActivity, false);

                    mLorrilioRewardedVideoAd = new LorrilioRewardedVideoAd(mActivity, mBlockId);
                    mLorrilioRewardedVideoAd.setAdListener(new LorrilioRewardedVideoAdListener() {
                        @Override
                        public void onVideoError() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onVideoError");
                            statusCode = 4;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInitializationSucceeded() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onInitializationSucceeded");
                        }

                        @Override
                        public void onInitializationFailed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onInitializationFailed");
                            statusCode = 4;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdLoaded");
                            statusCode = 2;
                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            "", "7", "1.6", "Innotech", "0"));
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdOpened");
                        }

                        @Override
                        public void onVideoStarted() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onVideoStarted");
                            statusCode = 3;
                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            mOurBlockId, "1", "1.6", "Innotech", "0"));
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, "Innotech");
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdClosed");
                            // 视频关闭
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                            }
                            isReward = false;
                        }

                        @Override
                        public void onRewarded() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onRewarded");
                            isReward = true;

                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            mOurBlockId, "2", "1.6", "Innotech", "0"));
                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            mOurBlockId, "3", "1.6", "Innotech", "0"));
                        }

                        @Override
                        public void onAdClicked() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdClicked");
                        }

                        @Override
                        public void onAdFailedToLoad() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdFailedToLoad");
                            statusCode = 4;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdLeftApplication");
                        }
                    });
                    AnalysisBuilder
                            .getInstance()
                            .postEvent(
                                    mContext,
                                    InterstitalAggregationSDK
                                            .getInstance()
                                            .generateReportInfoBean(
                                                    "", "6", "1.6", "Innotech", "0"));
                    mLorrilioRewardedVideoAd.loadAd();
                }
            }
        });
    }

    /**
     * codeid is only logged. mActivity must have been set by an earlier successful preload,
     * because it is used without a null check.
     */
    @Override
    public void show(Activity activity, String codeid, String ourBlockid) {
        if (AggregationAdConfiguration.DEBUG_MODE) Log.i(TAG, "Innotech show: " + codeid);

        // Updating mOurBlockId here makes the playback callbacks and report events carry the id
        // given to show.
        if (!TextUtils.isEmpty(ourBlockid)) {
            mOurBlockId = ourBlockid;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLorrilioRewardedVideoAd != null) {
                    // All three conditions must hold to play. Otherwise statusCode becomes 4 and
                    // no listener method is called, so the failure shows only through
                    // getStatusCode. For example, a second show after a playback sees statusCode 3
                    // and sets 4.
                    if (mLorrilioRewardedVideoAd.isInitialized() && mLorrilioRewardedVideoAd.isVideoLoaded() && statusCode == 2) {
                        AnalysisBuilder
                                .getInstance()
                                .postEvent(
                                        mContext,
                                        InterstitalAggregationSDK
                                                .getInstance()
                                                .generateReportInfoBean(
                                                        mOurBlockId, "16", "1.6", "Innotech", "0"));

                        mLorrilioRewardedVideoAd.showVideo();
                    } else {
                        statusCode = 4;
                    }
                } else {
                    // No ad object means no preload ever passed validation; this is also reported
                    // only through statusCode.
                    statusCode = 4;
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) Log.i(TAG, "Innotech getStatusCode: " + statusCode);

        return statusCode;
    }
}
