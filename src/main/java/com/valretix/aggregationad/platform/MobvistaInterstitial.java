/*
 * Adapts Mobvista interstitial ads to BasePlatform. preload keeps non-empty arguments, initializes
 * the SDK once per process, and builds one MVInterstitialHandler whose listener maps load, show,
 * close and click callbacks to statusCode changes, report events and
 * InterstitialAggregationAdEventListener calls. show plays only after a load success has set
 * statusCode to 2. getStatusCode just returns the last value the callbacks stored. All SDK work
 * runs on the UI thread through runOnUiThread.
 */
package com.valretix.aggregationad.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Mobvista插页类
 */
@SuppressLint("LongLogTag")
public class MobvistaInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_MobvistaInterstitial";
    /**
     * Set to 1 when a load starts, 2 on load success, 3 on show success and 4 on load or show
     * failure. Closing the ad does not change it.
     */
    private int statusCode = 0;
    private MVInterstitialHandler mMvInterstitialHandler;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private Context mContext;
    private String mAppkey;
    private String mAppSecret;
    private String mBlockId = "";
    /**
     * This is the id passed to the listener and put in reports. The SDK's unit id is mBlockId.
     */
    private String mOurBlockId = "";
    private static final String CLASS_NAME = "";

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, final String appSecret, String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        // A null listener or empty string argument keeps the value from an earlier preload, so
        // repeat calls may pass only what changed.
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }
        // Captured on the first preload only; every later report uses this application context.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(appSecret)) {
            mAppSecret = appSecret;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // An empty block id starts no load. The listener hears onAdFailed at once, and statusCode
        // stays as it was.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The static flag is shared by all instances, so the SDK is initialized once
                    // per process. It is set before init, so a failing init is not retried.
                    if (!AggregationAdConfiguration.mobvistaStatus) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.i(TAG, "Mobvista init: " + appKey);
                        }
                        AggregationAdConfiguration.mobvistaStatus = true;
                        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                        // Uses this call's appSecret and appKey parameters, not the stored fields.
                        // An empty value here still goes to the SDK.
                        Map<String, String> map = sdk.getMVConfigurationMap(appSecret, appKey);
                        sdk.init(map, mContext);

                    }
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean("", "6",
                                    "8.1.42", "Mobvista", "1"));
                    // Reusing the handler keeps the unit_id it was built with, so a later,
                    // different blockId updates mBlockId but does not change which unit loads.
                    if (mMvInterstitialHandler != null) {
                        statusCode = 1;
                        mMvInterstitialHandler.preload();
                    } else {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("unit_id", mBlockId);
                        mMvInterstitialHandler = new MVInterstitialHandler(activity, properties);
                        // These callbacks capture the activity from the preload that created the
                        // handler, and pass it to the listener for all later events.
                        mMvInterstitialHandler.setInterstitialListener(new InterstitialListener() {
                            @Override
                            public void onInterstitialLoadSuccess() {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialLoadSuccess");
                                }
                                // Only this transition makes show able to play.
                                statusCode = 2;
                                //加载成功
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                                        .generateReportInfoBean("", "13",
                                                "8.1.42", "Mobvista", "1"));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onInterstitialLoadFail(String message) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialLoadFail: " + message);
                                }
                                // A load failure sets 4, so show refuses to play until a new
                                // preload succeeds.
                                statusCode = 4;
                                // 加载失败
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onInterstitialShowSuccess() {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialShowSuccess");
                                }
                                // After a show the status stays 3, even after close, so show
                                // cannot replay the same ad without another preload.
                                statusCode = 3;
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                                        .generateReportInfoBean(mOurBlockId, "8",
                                                "8.1.42", "Mobvista", "1"));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Mobvista");
                                }
                            }

                            @Override
                            public void onInterstitialShowFail(String message) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialShowFail: " + message);
                                }
                                // A show failure is reported to the listener with the same
                                // onAdFailed as a load failure.
                                statusCode = 4;
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onInterstitialClosed() {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialClosed");
                                }
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                                        .generateReportInfoBean(mOurBlockId, "9",
                                                "8.1.42", "Mobvista", "1"));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onInterstitialAdClick() {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialAdClick");
                                }

                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                                        .generateReportInfoBean(mOurBlockId, "10",
                                                "8.1.42", "Mobvista", "1"));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                                }
                            }
                        });
                        // The status is set to 1 before preload, so a poll during loading sees 1
                        // and not a stale 2 or 4.
                        statusCode = 1;
                        mMvInterstitialHandler.preload();
                    }
                }
            });
        } else {
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
            }
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista show: " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no handler or a status other than 2, show does nothing and calls no
                // listener method.
                if (mMvInterstitialHandler != null && statusCode == 2) {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, "16",
                                    "8.1.42", "Mobvista", "1"));
                    mMvInterstitialHandler.show();

                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista getStatusCode: " + ourBlockId + "   " + statusCode);
        }
        // The ourBlockId argument is used only for logging. One status is kept per instance,
        // whatever id is asked about.
        return statusCode;
    }
}
