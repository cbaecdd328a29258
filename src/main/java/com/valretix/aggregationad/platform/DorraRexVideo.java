/*
 * Adapts the shared Dorrarex video SDK to the aggregation layer's video slot, exposing a status
 * code and forwarding playback events to a VideoEventListener. preload first checks by reflection
 * that the SDK class is present. It then either starts the SDK and registers the listener or, on
 * later calls, registers it again and reads readiness directly. show plays an ad only when the
 * status is 2 and the SDK still reports one playable. The inner listener updates mStatusCode,
 * posts analytics events tagged with mOurBlockId and calls the event listener, while onResume,
 * onPause and onDestroy forward lifecycle calls to the same shared instance.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.DorrarexVideoADListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import java.util.Map;

/**
 * Adapter that drives the shared Dorrarex instance for one video slot and maps its callbacks
 * onto mStatusCode and the VideoEventListener. mStatusCode starts at 0. Later preloads set it to 1
 * or 2, a preload callback sets 2 or 3, a shown ad sets 3, and a failed show sets 4.
 */
public class DorraRexVideo extends VideoBasePlatform {

    /**
     * Looked up by name in preload so the adapter can stop when the SDK library is not on the
     * classpath.
     */
    public final static String CLASS_NAME = "com.dorrarex.SDK.Dorrarex";
    private static final String TAG = "ValretixAd_DorraRexVideo";

    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;

    private int mStatusCode = 0;
    private String mBlockId;
    private String mOurBlockId;

    private DorraRexListener mDorraRexListener;
    private Dorrarex mDorrarex;

    private long startTime;

    public DorraRexVideo() {
    }

    public void onResume() {
        // Forwards to the shared instance whether or not preload has run.
        Dorrarex.sharedInstance().onResume();
    }

    public void onPause() {
        Dorrarex.sharedInstance().onPause();
    }

    /**
     * Detaches only this adapter's listener. mDorrarex stays set, so a later preload reuses it
     * and registers the listener again.
     */
    public void onDestroy() {
        Dorrarex dorrarex = Dorrarex.sharedInstance();
        if (mDorraRexListener != null) {
            dorrarex.removeEventListeners(mDorraRexListener);
        }
        dorrarex.setDebugCallBack(null);
    }

    @Override
    public String getPlatformName() {
        return "DorraRex";
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "DorraRexSDK getStatusCode: " + mStatusCode);
        }
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        try {
            // Class.forName throws rather than returning null when the class is absent, so a
            // missing SDK ends preload here before any field is set or event posted.
            Class<?> dorraRex = Class.forName(CLASS_NAME);
            if (dorraRex == null && AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "DorraRexSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "DorraRexSDK preload: activity-->" + pActivity + " appkey-->" + pAppkey + " blockid-->" + pBlockId);
        }

        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mBlockId = pBlockId;
        // The application context from the first call is kept for every later analytics post.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }
        // This event is posted before show has supplied any block id of ours, so it carries an
        // empty one.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", "2.3.0", "DorraRex", "0"));

        // The first call starts the SDK and registers the listener, and readiness then arrives
        // through dorraRexHasPreloadAD. Later calls register it again (after onDestroy), poll
        // isAdPlayable and start no new load here.
        if (mDorrarex == null) {
            mDorrarex = Dorrarex.sharedInstance();
            mDorraRexListener = new DorraRexListener();
            mDorrarex.startWithAppID(mActivity, pAppkey, pAppSecret);
            mDorrarex.addEventListeners(mDorraRexListener);
        } else {
            mDorrarex.addEventListeners(mDorraRexListener);
            if (mDorrarex.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "DorraRexSDK show: " + pOurBlockId);
        }
        // Read in dorraRexVideoADDidShow to log how long the ad took to appear.
        startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(pOurBlockId)) {
            // An empty or null id keeps the one from an earlier show, so callbacks still report
            // the last known slot.
            mOurBlockId = pOurBlockId;
        }

        // Any status other than 2 drops the call without a listener event. The SDK is asked again
        // because its shared state may have changed. Playback uses the activity passed here.
        if (mStatusCode == 2) {
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "2.3.0", "DorraRex", "0"));
            // Event 16 is posted before this check, so it records the show attempt even when the
            // SDK no longer reports a playable ad.
            if (mDorrarex != null && mDorrarex.isAdPlayable()) {
                mDorrarex.playAD(pActivity);
            }
        }
    }

    private class DorraRexListener implements DorrarexVideoADListener {

        @Override
        public void dorraRexHasPreloadAD(boolean isAdPlayable) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "dorraRexHasPreloadAD-->" + isAdPlayable);
            }
            if (isAdPlayable) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "7", "2.3.0", "DorraRex", "0"));
            } else {
                // A negative preload result sets 3, the same value used after an ad has shown,
                // rather than 1.
                mStatusCode = 3;
            }
        }

        @Override
        public void dorraRexVideoADWillShow(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "dorraRexVideoADWillShow-->");
            }
        }

        @Override
        public void dorraRexVideoADDidShow(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "dorraRexVideoADDidShow-->");
                // Elapsed milliseconds since show set startTime.
                Log.d(TAG, "time------>" + (System.currentTimeMillis() - startTime));
            }
            mStatusCode = 3;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "1", "2.3.0", "DorraRex", "0"));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, "DorraRex");
            }
        }

        @Override
        public void dorraRexVideoADClose(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "dorraRexVideoADClose-->");
            }
            // This listener is registered only after mDorrarex is assigned, so the field is
            // non-null here. The status returns to 2 if another ad is already loaded, otherwise to
            // 3.
            if (mDorrarex.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }
            // The map must hold a Boolean under playFinished, because a missing key throws
            // NullPointerException on unboxing. A finished play posts event 3 before close event
            // 2, and the same flag is passed to onVideoFinished.
            boolean isReawrd = (Boolean) map.get("playFinished");
            if (isReawrd) {
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "3", "2.3.0", "DorraRex", "0"));
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "2", "2.3.0", "DorraRex", "0"));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReawrd);
            }
        }

        @Override
        public void dorraRexVideoADShowFail(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "dorraRexVideoADShowFail-->");

            }
            if (mVideoEventListener != null) {
                // The status becomes 4 only when a listener is registered; without one it keeps
                // its previous value.
                mStatusCode = 4;
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void dorraRexVideoADAction(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "dorraRexVideoADAction-->");
            }
            // Event 4 is posted for each click whether or not a listener is set.
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "4", "2.3.0", "DorraRex", "0"));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }
    }
}
