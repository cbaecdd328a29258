/*
 * Adapts the Uniplay rewarded video SDK to the aggregation layer, following the same path as the
 * interstitial adapter. preload checks the SDK class, validates the activity and app key, posts a
 * request report and loads on the UI thread. The VideoAd listener drives statusCode through
 * loading, ready, playing and failed, posts analytics and forwards events to the
 * VideoEventListener. isReward links the completion and close callbacks, so the finish event tells
 * whether the video reached its end. show plays only once statusCode is ready.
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
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

public class UniplayVideo extends VideoBasePlatform {

    private static final String TAG = "ValretixAd_UniplayVideo";

    /**
     * Replaced on every preload that passes the activity check; the listener callbacks read this
     * field, so they report against the most recent preload's activity.
     */
    private Activity mActivity;
    private Context mContext;

    private VideoAd mVideoAd;
    private String mAppkey;
    private VideoEventListener mVideoEventListener;

    //聚合广告状态: 0 未加载, 1 加载中, 2 已就绪, 3 已播放, 4 失败
    private int statusCode = 0;
    /**
     * Block id sent with playback reports; only show() sets it, so the ready callback always
     * reports an empty id and earlier failures report this initial empty string.
     */
    private String mOurBlockId = "";

    /**
     * Set by onVideoAdComplete and consumed by onVideoAdClose, which reports it and then clears it
     * so the next playback starts unrewarded.
     */
    private boolean isReward = false;

    @Override
    public void preload(final Activity pActivity, String pPlatformId, String pSlotId, String appSecret,
                        final VideoEventListener pVideoEventListener) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay preload: " + pPlatformId);
        }

        Class<?> uniplay = null;
        try {
            // A missing Uniplay SDK makes this lookup throw; the catch returns before any field or
            // status is changed.
            uniplay = Class.forName("com.uniplay.adsdk.VideoAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (uniplay == null) {
            return;
        }

        // A null listener keeps the one stored by an earlier preload.
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }
        if (pActivity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "activity error");
            }
            statusCode = 4;
            return;
        }
        mActivity = pActivity;
        mContext = mActivity.getApplicationContext();
        if (TextUtils.isEmpty(pPlatformId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "pAppkey error");
            }
            statusCode = 4;
            return;
        }
        mAppkey = pPlatformId;

        //上报服务请求
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", "4.1.0", "Uniplay", "0"));

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoAd == null) {
                    // The listener is attached only here, when mVideoAd is first obtained; later
                    // preloads go to the else branch and just load again.
                    mVideoAd = VideoAd.getInstance().init(mActivity, mAppkey, new VideoAdListener() {

                        @Override
                        public void onVideoAdReady() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoAdReady");
                            }
                            statusCode = 2;

                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "7", "4.1.0", "Uniplay", "0"));
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onVideoAdStart() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoAdStart");
                            }
                            // Playing sets statusCode to 3, which blocks show() until another
                            // preload and ready cycle.
                            statusCode = 3;
                            //上报准备好的视频已播放
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "1", "4.1.0", "Uniplay", "0"));
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, "Uniplay");
                            }
                        }

                        // Progress updates are received but ignored.
                        @Override
                        public void onVideoAdProgress(int current, int total) {

                        }

                        @Override
                        public void onVideoAdFailed(String reason) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoAdFailed: " + reason);
                            }
                            // Failure keeps mVideoAd, so the next preload reloads the same object.
                            statusCode = 4;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onVideoAdComplete() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoAdComplete");
                            }
                            //准备好视频播放成功后上报
                            isReward = true;

                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "2", "4.1.0", "Uniplay", "0"));
                        }

                        @Override
                        public void onVideoAdClose() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoAdClose");
                            }
                            // Example: complete then close posts the extra report and calls
                            // onVideoFinished with true. Close without complete skips that report
                            // and passes false. Either way isReward is reset afterwards.
                            if (isReward) {
                                //准备好的视频关闭成功后上报
                                AnalysisBuilder.getInstance().postEvent(mContext,
                                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "3", "4.1.0", "Uniplay", "0"));
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                            }
                            isReward = false;
                        }

                    });
                    statusCode = 1;
                    mVideoAd.loadVideoAd();
                } else {
                    // Reloads are not time-spaced here: each later preload resets statusCode to 1
                    // and loads again, even when a video is already ready.
                    statusCode = 1;
                    mVideoAd.loadVideoAd();
                }
            }
        });

    }

    @Override
    public void show(final Activity pActivity, String pPlatformId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay show: " + pOurBlockId);
        }
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        if (pActivity == null) {
            return;
        }
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only statusCode 2 is checked, not any SDK readiness flag.
                if (mVideoAd != null && statusCode == 2) {

                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "4.1.0", "Uniplay", "0"));

                    mVideoAd.playVideoAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    /**
     * Fixed name used to identify this adapter; the same string is passed in the started callback
     * and in every report.
     */
    @Override
    public String getPlatformName() {
        return "Uniplay";
    }
}
