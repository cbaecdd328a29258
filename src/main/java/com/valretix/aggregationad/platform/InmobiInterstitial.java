/*
 * Drives an InMobi interstitial for the aggregation layer. preload checks that the InMobi class
 * can be loaded, records the application context and our block id, and posts an analytics event.
 * Then, on the UI thread, it either builds the interstitial once and starts a load, or reloads or
 * marks ready the existing instance. Building covers SDK init, a numeric placement id and an
 * anonymous listener. That listener updates statusCode, posts analytics events, forwards to the
 * aggregation listener and reloads after failures. show displays only an ad that is already ready,
 * and getStatusCode reports one shared status.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter that drives an InMobiInterstitial through the BasePlatform contract. statusCode is set
 * to 1 when a load starts and 2 when an ad is loaded or still ready after dismissal. It becomes 3
 * once an ad is displayed and 4 after a failed load. mRetryCounts holds a single "Inmobi" entry that
 * counts automatic reloads after failures.
 */
public class InmobiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_InmobiInterstitial";
    /**
     * Built once by the first preload with a non-empty appKey and blockId, then reused. Its
     * listener keeps the activity, ourBlockId and event listener of that first call, so listeners
     * passed to later preloads are never notified.
     */
    private InMobiInterstitial mInMobiInterstitial;
    private Context mContext;
    /**
     * Placement id parsed from blockId; for example "1234" gives 1234, and a non-numeric string
     * gives 0.
     */
    private long realBlockId;

    /**
     * One value for the whole adapter. It is written by preload and by listener callbacks on the
     * UI thread, and read by getStatusCode on the caller's thread.
     */
    private int statusCode = 0;
    /**
     * Values run from 1 to 3; once the count reaches 3, further automatic reloads stop until the
     * map is cleared.
     */
    private HashMap<String, Integer> mRetryCounts = new HashMap<>();
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId,
                        String appSecret, String ourBlockId,
                        final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi preload: " + appKey + " " + blockId + " " + ourBlockId);
        }

        try {
            // If InMobi is absent, Class.forName throws ClassNotFoundException and preload returns
            // before touching any field.
            Class<?> aClass = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if (aClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Trace for a placement that keeps failing: failures one, two and three store 1, 2 and 3
        // and each issue a reload, and a fourth failure finds 3 and stops. Clearing here lets a
        // new preload start a fresh round of three reloads.
        if (mRetryCounts.containsKey("Inmobi") && mRetryCounts.get("Inmobi") == 3) {
            mRetryCounts.clear();
        }

        // Captured once from the first activity; later activities do not replace it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // An empty ourBlockId keeps the earlier value, so analytics carries the last non-empty id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // 事件上报
        AnalysisBuilder.getInstance().postEvent(mContext,
            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "14",
                "6.1.1", "Inmobi", "1"));

        // Every SDK call runs on the UI thread, so construction and loading complete after preload
        // has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first pass with usable keys builds the interstitial; appKey and blockId
                // of later calls are then ignored.
                if (mInMobiInterstitial == null) {
                    // A missing appKey or blockId only logs. No instance is built and statusCode
                    // keeps its earlier value, so the next preload tries again.
                    if (TextUtils.isEmpty(appKey)) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.e(TAG, "Inmobi appkey error!!!");
                        }
                    } else {
                        if (TextUtils.isEmpty(blockId)) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.e(TAG, "Inmobi blockId error!!!");
                            }
                        } else {
                            try {
                                realBlockId = Long.valueOf(blockId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                // A non-numeric id still builds an interstitial, with placement 0.
                                realBlockId = 0L;
                            }

                            // The SDK is initialised just before the interstitial is created, once
                            // per adapter instance.
                            InMobiSdk.init(activity, appKey);
                            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);

                            mInMobiInterstitial =
                                new InMobiInterstitial(activity, realBlockId,
                                    new InMobiInterstitial.InterstitialAdListener2() {
                                        @Override
                                        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                                                                   InMobiAdRequestStatus inMobiAdRequestStatus) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG,
                                                    "onAdLoadFailed: "
                                                        + inMobiAdRequestStatus.getMessage()
                                                        + " "
                                                        + inMobiAdRequestStatus.getStatusCode());
                                            }
                                            // Every failure sets 4 and notifies the listener,
                                            // including failures that go on to trigger another
                                            // load.
                                            statusCode = 4;
                                            if (interstitialAggregationAdEventListener != null) {
                                                // Uses the ourBlockId captured when the interstitial
                                                // was built, not mOurBlockId.
                                                interstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                                            }
                                            // A reload is issued only while the count is below 3;
                                            // see the trace beside the clear in preload.
                                            if (mRetryCounts.containsKey("Inmobi")) {
                                                if (mRetryCounts.get("Inmobi") < 3) {
                                                    int i = mRetryCounts.get("Inmobi") + 1;
                                                    mRetryCounts.put("Inmobi", i);
                                                    // The reload leaves statusCode at 4 until the next
                                                    // success or failure callback.
                                                    mInMobiInterstitial.load();
                                                }
                                            } else {
                                                mRetryCounts.put("Inmobi", 1);
                                                mInMobiInterstitial.load();
                                            }
                                        }

                                        @Override
                                        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdReceived");
                                            }
                                        }

                                        @Override
                                        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdLoadSucceeded");
                                            }
                                            // Status 2 holds until a display, a dismissal or
                                            // another preload's load changes it.
                                            statusCode = 2;
                                            // 事件上报
                                            AnalysisBuilder.getInstance().postEvent(mContext,
                                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId,
                                                    "13",
                                                    "6.1.1",
                                                    "Inmobi",
                                                    "1"));

                                            if (interstitialAggregationAdEventListener != null) {
                                                interstitialAggregationAdEventListener.onCacheReady(activity, ourBlockId);
                                            }
                                            // A success resets the counter, so later failures get
                                            // a fresh three reloads.
                                            if (mRetryCounts.containsKey("Inmobi")) {
                                                mRetryCounts.clear();
                                            }
                                        }

                                        @Override
                                        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial,
                                                                              Map<Object, Object> map) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdRewardActionCompleted: " + map.size());
                                            }
                                        }

                                        // A display failure only logs: statusCode keeps its
                                        // current value and the aggregation listener is not told.
                                        @Override
                                        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdDisplayFailed");
                                            }
                                        }

                                        @Override
                                        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdWillDisplay");
                                            }
                                        }

                                        @Override
                                        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdDisplayed");
                                            }
                                            // Status 3 stays until dismissal or a new preload.
                                            statusCode = 3;
                                            // 事件上报
                                            AnalysisBuilder.getInstance().postEvent(mContext,
                                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId,
                                                    "8",
                                                    "6.1.1",
                                                    "Inmobi",
                                                    "1"));
                                            if (interstitialAggregationAdEventListener != null) {
                                                // The platform name passed here identifies InMobi as
                                                // the network that showed the ad.
                                                interstitialAggregationAdEventListener.onAdShow(activity, ourBlockId, "Inmobi");
                                            }
                                        }

                                        @Override
                                        public void onAdInteraction(InMobiInterstitial inMobiInterstitial,
                                                                    Map<Object, Object> map) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdInteraction");
                                            }
                                            // 事件上报
                                            AnalysisBuilder.getInstance().postEvent(mContext,
                                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId,
                                                    "10",
                                                    "6.1.1",
                                                    "Inmobi",
                                                    "1"));
                                            if (interstitialAggregationAdEventListener != null) {
                                                interstitialAggregationAdEventListener.onAdClick(activity, ourBlockId);
                                            }
                                        }

                                        @Override
                                        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onAdDismissed");
                                            }
                                            // After dismissal the status depends on whether the
                                            // SDK still holds a ready ad. No reload starts here,
                                            // so the next ad needs another preload.
                                            if (mInMobiInterstitial.isReady()) {
                                                statusCode = 2;
                                            } else {
                                                statusCode = 3;
                                            }
                                            // 事件上报
                                            AnalysisBuilder.getInstance().postEvent(mContext,
                                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId,
                                                    "9",
                                                    "6.1.1",
                                                    "Inmobi",
                                                    "1"));
                                            if (interstitialAggregationAdEventListener != null) {
                                                interstitialAggregationAdEventListener.onAdClose(activity, ourBlockId);
                                            }
                                        }

                                        @Override
                                        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                                Log.d(TAG, "onUserLeftApplication");
                                            }
                                        }
                                    });
                            // Set before load so that getStatusCode reports a pending load until a
                            // callback overwrites it.
                            statusCode = 1;
                            mInMobiInterstitial.load();
                        }
                    }
                } else {
                    // An existing instance reloads only when it holds no ready ad; a ready ad is
                    // kept and reported as 2.
                    if (!mInMobiInterstitial.isReady()) {
                        statusCode = 1;
                        mInMobiInterstitial.load();
                    } else {
                        if (mInMobiInterstitial.isReady()) {
                            statusCode = 2;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi show:  " + ourBlockId);
        }

        // Updated before the UI-thread step so the show event carries this id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The display happens later on the UI thread. If the interstitial is missing or not ready,
        // nothing is shown and the listener is not told.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 事件上报
                if (mInMobiInterstitial != null && mInMobiInterstitial.isReady()) {
                    // The show event is posted only when a display is actually requested.
                    AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16",
                            "6.1.1", "Inmobi", "1"));
                    mInMobiInterstitial.show();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi getStatusCode: " + statusCode);
        }
        return statusCode;
    }
}
