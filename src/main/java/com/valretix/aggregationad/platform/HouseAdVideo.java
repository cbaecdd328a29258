/*
 * Adapts a house-ad video SDK to the VideoBasePlatform contract. preload checks that the SDK class
 * can be loaded and stores the activity, context and listener. On its first call it creates and
 * initialises the SDK singleton on the UI thread with an inner listener, and later calls only
 * refresh mStatusCode from the SDK cache. show plays a cached ad or reports a play failure.
 * HouseAdListenerImpl turns SDK callbacks into analytics events, VideoEventListener calls and
 * mStatusCode changes, and carries isReward from the reward callback to the close callback.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.video.housead.HouseAdVideoSDK;
import com.talvetro.ad.video.housead.listener.HouseAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

public class HouseAdVideo extends VideoBasePlatform {

    public static final String NAME = "Valretix";
    public static final String VERSION = "0.4.0";
    public static final String CLASS_NAME = "com.talvetro.ad.video.housead.HouseAdVideoSDK";

    private static final String TAG = "ValretixAd_HouseAdVideo";

    private HouseAdVideoSDK mHouseAdVideoSDK;
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Set only by show, and only from a non-empty argument, so callbacks report the last non-empty
     * id given to show, or null before the first show.
     */
    private String mOurBlockId;
    /**
     * Returned as-is by getStatusCode: 0 before the first preload's UI-thread step has run, 1
     * after init or when the cache is not ready, 2 when a video is cached, 3 once playback starts
     * and 4 after a load or play failure.
     */
    private int mStatusCode = 0;

    private HouseAdListenerImpl mAdListenerImpl;

    /**
     * Set by onAdReward, then read and cleared by onAdClose, so it covers a single playback.
     */
    private boolean isReward = false;

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Does nothing until preload has created the SDK.
     */
    public void onDestory() {
        if (mHouseAdVideoSDK != null) {
            mHouseAdVideoSDK.onDestory();
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId,
                        String pAppSecret, VideoEventListener pVideoEventListener) {
        try {
            // When the SDK is absent, Class.forName throws ClassNotFoundException, and the catch
            // turns that into an early return before any field is set.
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) Log.e(TAG, "HouseAd is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAd preload: " + pActivity + " " + pAppkey + " " + pBlockId + " "
                + pAppSecret);
        }

        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;

        // mContext is used for every analytics event, including those from show and the callbacks,
        // so preload has to run before them.
        mContext = mActivity.getApplicationContext();
        // 事件上报
        AnalysisBuilder.getInstance().postEvent(mContext,
            InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6",
                VERSION, "Valretix", "0"));
        // The SDK is created asynchronously on the UI thread. Right after the first preload
        // returns, getStatusCode can still give 0 and show can still find the SDK null.
        if (mHouseAdVideoSDK == null) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHouseAdVideoSDK = HouseAdVideoSDK.getInstance();

                    mAdListenerImpl = new HouseAdListenerImpl();
                    mHouseAdVideoSDK.init(mActivity, pAppkey, pBlockId, mAdListenerImpl);
                    mHouseAdVideoSDK.setDebugLog(true);
                    mStatusCode = 1;
                }
            });
            // Returning here keeps the cache check below from running before the runnable has
            // created the SDK.
            return;
        }
        // Later calls request no new load; they only map the SDK's cache state to 2 or 1.
        if (mHouseAdVideoSDK.getCacheReady(pActivity)) {
            //represent video ad ready
            mStatusCode = 2;
        } else {
            mStatusCode = 1;
        }
    }

    /**
     * show video ad, read preload() first
     *
     * @param pActivity
     */
    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAdVideo show: " + pActivity);
        }
        // An empty id keeps the value from an earlier show.
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        // 事件上报
        AnalysisBuilder.getInstance().postEvent(mContext,
            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16",
                VERSION, "Valretix", "0"));

        // With no SDK yet, show returns without playing anything and the listener hears nothing.
        if (mHouseAdVideoSDK != null) {
            if (mHouseAdVideoSDK.getCacheReady(pActivity)) {
                mHouseAdVideoSDK.show(pActivity);
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "HouseAd 未就绪");
                }
                // Reports the id passed to this call, which may be empty; the callbacks use
                // mOurBlockId instead.
                if (mVideoEventListener != null)
                    mVideoEventListener.onPlayFailed(pActivity, pOurBlockId);
            }
        }
    }

    private class HouseAdListenerImpl implements HouseAdListener {

        @Override
        public void onAdClick(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG, "onAdClick");
            // 事件上报
            AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "4",
                    VERSION, "Valretix", "0"));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdClose(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "HouseAd onAdClose  isReward-->" + isReward);
            }
            // 事件上报
            AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "2",
                    VERSION, "Valretix", "0"));
            // A rewarded close posts a second event after the close event.
            if (isReward) {
                // 事件上报
                AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "3",
                        VERSION, "Valretix", "0"));
            }
            if (mVideoEventListener != null) {
                // The listener learns in one call whether this playback earned the reward.
                mVideoEventListener.onVideoFinished(pActivity, mOurBlockId, isReward);
            }
            // Cleared after notifying, so the next playback starts unrewarded.
            isReward = false;
        }

        @Override
        public void onAdFailed(Activity pActivity, String blockId, int errorCode) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG, "onAdFailed");
            // The status is set to 4 even when no listener is registered.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(pActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdLoaded(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG, "onAdLoaded");
            boolean isCacheReady = mHouseAdVideoSDK.getCacheReady(mActivity);
            Log.d(TAG, "onAdLoaded getCacheReady -->" + isCacheReady);
            // The ready path runs only when the SDK confirms a cached video, not merely because
            // the load callback fired.
            if (mHouseAdVideoSDK != null && isCacheReady) {
                // 事件上报
                AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "7",
                        VERSION, "Valretix", "0"));
                // mStatusCode becomes 2 here only when a listener is registered; without one it
                // keeps its earlier value.
                if (mVideoEventListener != null) {
                    // represent video ad ready
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
            }

        }

        @Override
        public void onAdReward(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG, "onAdReward");
            if (mVideoEventListener != null) {
                // The flag is set only when a listener exists, so without one onAdClose posts no
                // reward event.
                isReward = true;
                mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdShow(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG, "onAdShow");
            // 事件上报
            AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "1",
                    VERSION, "Valretix", "0"));
            if (mVideoEventListener != null) {
                // Status 3 is recorded only when a listener is registered.
                mStatusCode = 3;
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void onPlayFailed(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG, "onPlayFailed");
            if (mVideoEventListener != null) {
                // Status 4 is likewise recorded only with a listener; without one the status is
                // left unchanged.
                mStatusCode = 4;
                mVideoEventListener.onPlayFailed(pActivity, mOurBlockId);
            }
        }
    }
}
