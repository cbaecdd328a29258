/*
 * Adapts the AdView video SDK to the aggregation layer's VideoBasePlatform contract. preload
 * checks the SDK class and the arguments, then builds an AdViewVideoManager on the UI thread, and
 * show plays it only after the SDK has reported ready. The inner listener moves mStatusCode
 * through the SDK callbacks, posts AnalysisBuilder reports and forwards each event to the caller's
 * VideoEventListener. Those callbacks share the context, activity and listener that preload stores
 * and the block id that show stores. So preload must run before show, and show's id reaches only
 * callbacks that fire after it.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kuaiyou.video.AdViewVideoInterface;
import com.kuaiyou.video.AdViewVideoManager;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

public class AdviewVideo extends VideoBasePlatform {

    public static final String CLASS_NAME = "com.kuaiyou.video.AdViewVideoManager";
    private static final String TAG = "ValretixAd_AdViewVideo";
    /**
     * Load state read by preload, show and the platform's callers: 0 before any preload, 1 while a
     * manager is being created and loaded, 2 once onVideoReady fires, 3 after playback starts or
     * finishes, 4 after a load or play failure.
     */
    private int mStatusCode = 0;
    private AdViewVideoManager mAdViewVideoManager;

    private VideoEventListener mVideoEventListener;
    private AdViewListenerImpl mAdViewListener;
    private Context mContext;
    private Activity mActivity;
    /**
     * Game-side block id passed to every listener callback. Only show sets it, and only with a
     * non-empty id, so it is still null for callbacks that fire before the first show, such as the
     * first onVideoReady.
     */
    private String mGameBlockId;
    /**
     * Set when playback finishes and read then cleared at close, so a video closed early reports
     * false and each new playback starts unrewarded.
     */
    private boolean isReward;

    @Override
    public String getPlatformName() {
        return "Adview";
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        try {
            // Class.forName throws when the AdView SDK is not on the classpath; the catch below
            // then returns before anything is stored or reported.
            Class<?> adview = Class.forName(CLASS_NAME);
            if (adview == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "AdView is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (pActivity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Activity not be null");
            }
            return;
        }
        if (TextUtils.isEmpty(pAppkey)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "appkey not be null");
            }
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdView preload: activity-->" + pActivity + "\nappkey-->" + pAppkey + "\nblockid-->" + pBlockId);
        }

        // The application context is taken once and kept, so later preloads with other activities
        // still report through the first one's application context.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }

        mActivity = pActivity;
        mVideoEventListener = pVideoEventListener;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", "Adview", "Adview", "0"));

        // 1: loading
        if (mStatusCode != 1) {
            // The enclosing check skips only while a load is in flight. Any other state, including
            // ready (2) or failed (4), builds a fresh manager and replaces one already loaded.
            if (mAdViewListener == null) {
                mAdViewListener = new AdViewListenerImpl();
            }

            // The manager is created on the UI thread, and mStatusCode becomes 1 only when this
            // runnable runs, not by the time preload returns.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mStatusCode = 1;
                    mAdViewVideoManager = new AdViewVideoManager(mActivity, pAppkey, pBlockId, mAdViewListener, false);
                    mAdViewVideoManager.setVideoOrientation(7);
                }
            });
        }
    }

    @Override
    public void show(Activity activity, String pBlockId, String gameBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdviewVideo: " + gameBlockId);
        }
        // An empty gameBlockId keeps the id from an earlier show.
        if (!TextUtils.isEmpty(gameBlockId)) {
            mGameBlockId = gameBlockId;
        }
        // 2: ready
        if (mStatusCode == 2) {
            // Playback starts only in state 2 with a manager. In any other state show returns
            // without calling the listener, so the caller gets no signal for the skipped show.
            if (mAdViewVideoManager != null) {
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "16", "Adview", "Adview", "0"));
                mAdViewVideoManager.playVideo(activity);
            }
        }
    }

    private class AdViewListenerImpl implements AdViewVideoInterface {
        @Override
        public void onReceivedVideo(String vast) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onReceivedVideo vast-->" + vast);
            }
        }

        @Override
        public void onFailedReceivedVideo(String error) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onFailedReceivedVideo error-->" + error);
            }
            // A load failure sets state 4, so the next preload builds a new manager.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onVideoReady() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoReady");
            }
            // State 2 is what lets show play the video.
            mStatusCode = 2;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "7", "Adview", "Adview", "0"));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onVideoStartPlayed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoStartPlayed");
            }
            mStatusCode = 3;
        }

        @Override
        public void onVideoFinished() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoFinished");
            }

            // The listener's onVideoStarted is delivered here, when playback finishes, after two
            // reports. Only a finished playback is rewarded at close.
            mStatusCode = 3;
            isReward = true;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "1", "Adview", "Adview", "0"));
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "3", "Adview", "Adview", "0"));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mGameBlockId, "Adview");
            }
        }

        @Override
        public void onVideoClosed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoClosed");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "2", "3.4.2", "Adview", "0"));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public void onPlayedError(String error) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onPlayedError error-->" + error);
            }
            // Playback errors also set state 4 but go to onPlayFailed rather than onVideoFailed,
            // so the caller can tell a failed play from a failed load.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mGameBlockId);
            }
        }
    }
}
