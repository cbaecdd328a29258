/*
 * Wraps the VideoSdk rewarded-video calls behind the VideoBasePlatform interface, posting
 * AnalysisBuilder report events and forwarding playback callbacks to a VideoEventListener. preload
 * stores the activity, context, block id and listener, then starts SDK init on the UI thread.
 * getStatusCode polls VideoSdk readiness and is the only place that raises mStatusCode to 2, so it
 * must be called before show, which plays only at 2. The inner LmJoyListener then updates the
 * shared status and reward flags as playback ends, fails or is closed.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.md.listener.OnPlayListenner;
import com.md.listener.OnReadyListenner;
import com.md.videosdkshell.VideoSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

/**
 * Lmjoy的视频类
 */
public class LmJoyVideo extends VideoBasePlatform {

    private static final String TAG = "ValretixAd_LmJoyVideo";

    public static final String NAME = "Lmjoy";

    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Set to 1 when the init task runs, 2 by getStatusCode once isReady is seen, 3 on detail close
     * and 4 on play failure; show acts only on 2.
     */
    private int mStatusCode = 0;

    private LmJoyListener mLmJoyListener;
    private String mAppBlockId;
    private String mBlockId;
    private static final String VERSION = "20170810";
    /**
     * Set by onPlayFinish, passed to onVideoFinished on close, then reset so the next play starts
     * unrewarded.
     */
    private boolean isReward = false;
    /**
     * Written only by the inReady callbacks and read by getStatusCode; show clears it so readiness
     * is checked again for the next play.
     */
    private boolean isReady;
    private static final String CHANEL_ID = "default";
    public static final String CLASS_NAME = "com.md.videosdkshell.VideoSdk";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "LmJoyVideo preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        }
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mContext = mActivity.getApplicationContext();
        mBlockId = pBlockId;

        AnalysisBuilder.getInstance()
                .postEvent(mContext, InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean("", "6", VERSION, NAME, "0"));
        // The status becomes 1 only when this task runs, so a getStatusCode call before that still
        // returns 0.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusCode = 1;
                VideoSdk.init(mContext, pAppkey, CHANEL_ID);
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String pAppBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "LmjoyVideo show: " + pAppBlockId);
        }
        // An empty id keeps the previous one, so report events still carry the last non-empty id.
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        // Any other status makes show do nothing, with no listener callback.
        if (mStatusCode == 2) {
            isReady = false;
            // Created once and reused for every later play.
            if (mLmJoyListener == null) {
                mLmJoyListener = new LmJoyListener();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mAppBlockId, "16",
                                    VERSION, NAME, "0"));
                    VideoSdk.playStimulateVideo(mLmJoyListener);
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mAppBlockId, "1", VERSION, NAME, "0"));
                }
            });
        }

    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "LmjoyVideo getStatusCode: " + mStatusCode);
        }
        // Example: after a play the code is 3; the first call finds isReady false, queries the SDK
        // and returns 3. After onIsReady fires, the next call returns 2.
        if (isReady) {
            mStatusCode = 2;
        } else {
            // Neither callback writes mStatusCode, so the SDK's answer only affects the value
            // returned by a later call.
            VideoSdk.inReady(new OnReadyListenner() {
                @Override
                public void onIsReady() {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onIsReady");
                    }
                    isReady = true;
                }

                @Override
                public void onNotReady(String msg) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onNotReady -- >" + msg);
                    }
                    isReady = false;
                }
            });

        }
        return mStatusCode;
    }

    private class LmJoyListener implements OnPlayListenner {

        @Override
        public void onPlayFinish() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onPlayFinish");
            }
            isReward = true;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, NAME);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mAppBlockId, "3", VERSION, NAME, "0"));

        }

        @Override
        public void onPlayFail(String errmg) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onPlayFail-->" + errmg);
            }
            // A failed play sets 4 without notifying the listener, so show is blocked until
            // readiness is reported again.
            mStatusCode = 4;
        }

        @Override
        public void onDownloadAction() {
            //点击跳转APP商店下载
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onDownloadAction");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mAppBlockId, "4",
                            VERSION, NAME, "0"));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mAppBlockId);
            }

        }

        @Override
        public void onVideoDetailClose() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoDetailClose");
            }
            // The listener gets the reward flag from this play, and the flag is cleared only after
            // that call.
            mStatusCode = 3;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mAppBlockId, "2", VERSION, NAME, "0"));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            isReward = false;
        }
    }
}
