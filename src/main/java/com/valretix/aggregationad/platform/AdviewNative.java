/*
 * Loads a native ad from the ad SDK, copies the first item it returns into the aggregation layer's
 * own NativeAdBean, downloads that bean's assets through NativeDownloadManager and, on success,
 * puts the result in NativeCacheManager. A single statusCode tracks this: 1 while a request is
 * out, 2 after the download succeeds, 3 once shown and 4 on any failure, and getStatusCode returns
 * it whatever block id is asked. preload must run first, since it creates the one SDK object that
 * show and click report through and sets the context and block id their analytics posts use. Later
 * preloads reuse that object and request again.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kuaiyou.adnative.AdViewNative;
import com.kuaiyou.interfaces.NativeAdCallBack;
import com.kuaiyou.obj.NativeAdBean;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.download.NativeDownloadManager;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.nativead.NativeCacheManager;

import java.util.List;

public class AdviewNative extends BaseNativePlatform {
    private static final String TAG = "ValretixAd_AdviewNative";

    /**
     * Last ad item taken from the SDK; it survives later responses, so an empty list reuses it.
     */
    private NativeAdBean nativeAdBean;
    private Context mContext;
    private AdViewNative adViewNative;
    /**
     * Starts at 0 and stays there if preload returns early because the SDK class is missing.
     */
    private int statusCode = 0;
    /**
     * Assigned only while null, so the first listener passed to preload is the one used from then
     * on.
     */
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Stays empty until a preload gives a non-empty id, and keeps the last such id afterwards.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appKey, String blockId, String displayCode, String ourBlockId, InterstitialAggregationAdEventListener listener) {
        // Skip when the Adview SDK is not available
        try {
            // When the SDK is absent, the ClassNotFoundException is caught and preload returns
            // without changing status or posting anything.
            Class cls = Class.forName("com.kuaiyou.adnative.AdViewNative");
            if (null == cls) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Adview_Native preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        if (null == mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener = listener;
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Event "43" is posted before the request; if ourBlockId is empty here, the id kept from
        // an earlier call is reported.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "43", "3.4.2", "Adview", "4"));

        if (adViewNative == null) {
            // appKey and blockId are read only here. Later preloads reuse this object and just
            // request again, so changed keys have no effect.
            adViewNative = new AdViewNative(activity, appKey, blockId, new NativeAdCallBack() {
                @Override
                public void onNativeAdReceived(List adList) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onNativeAdReceived: " + adList.size());
                    }
                    // An empty list keeps the bean from an earlier response; with none, the request failed.
                    if (adList.size() > 0) {
                        nativeAdBean = (NativeAdBean) adList.get(0);
                    } else if (nativeAdBean == null) {
                        statusCode = 4;
                        return;
                    }
                    // Fully qualified to tell the aggregation layer's bean apart from the imported
                    // SDK NativeAdBean. adId is copied so show and click can report against it.
                    final com.valretix.aggregationad.bean.NativeAdBean nativeAdBeanTemp = new com.valretix.aggregationad.bean.NativeAdBean();
                    nativeAdBeanTemp.platformName = "Adview";
                    nativeAdBeanTemp.ourBlockId = mOurBlockId;
                    nativeAdBeanTemp.title = nativeAdBean.getTitle();
                    nativeAdBeanTemp.desc = nativeAdBean.getDesc();
                    nativeAdBeanTemp.iconUrl = nativeAdBean.getIconUrl();
                    nativeAdBeanTemp.imageUrl = nativeAdBean.getImageUrl();
                    nativeAdBeanTemp.clickUrl = "";
                    nativeAdBeanTemp.adId = nativeAdBean.getAdId();
                    // Status stays 1 until one of the download callbacks below sets 2 or 4.
                    NativeDownloadManager.getInstance().download(mContext, mOurBlockId, nativeAdBeanTemp, new InterstitalDownloadListener() {
                        @Override
                        public void onDownloadSucceeded(final com.valretix.aggregationad.bean.NativeAdBean nativeBean) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onDownloadSucceeded");
                            }
                            statusCode = 2;
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "44", "3.4.2", "Adview", "4"));

                            // The bean reaches the cache only after status 2 is set; this class
                            // makes no cache-ready call to the listener.
                            NativeCacheManager.getInstance().putNativeBean(nativeBean);

                        }

                        @Override
                        public void onDownloadFailed(com.valretix.aggregationad.bean.NativeAdBean nativeAdBean) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onDownloadFailed");
                            }
                            // The SDK bean is kept, so a later empty response retries the download
                            // with it.
                            statusCode = 4;
                        }
                    });
                }

                @Override
                public void onNativeAdReceiveFailed(String msg) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onNativeAdReceiveFailed: " + msg);
                    }
                    statusCode = 4;
                }

                @Override
                public void onDownloadStatusChange(int status) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onDownloadStatusChange: " + status);
                    }
                }
            });
            // Status is set before requestAd, so a callback arriving during the call is not
            // overwritten afterwards.
            statusCode = 1;
            adViewNative.requestAd();
        } else {
            statusCode = 1;
            adViewNative.requestAd();
        }
    }

    @Override
    public void show(Activity activity, String blockId, com.valretix.aggregationad.bean.NativeAdBean bean, View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "adview_native show: " + adViewNative);
        }
        // Status 3 and the listener call happen even when no SDK object exists. bean must be
        // non-null whenever the SDK object or the listener is present.
        statusCode = 3;
        if (null != adViewNative) {
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "45", "3.4.2", "Adview", "4"));

            adViewNative.reportImpression(bean.adId);
        }
        if (null != mInterstitialAggregationAdEventListener) {
            // Uses the block id carried in the bean, not mOurBlockId.
            mInterstitialAggregationAdEventListener.onAdShow(activity, bean.ourBlockId, "Adview");
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    @Override
    public void unbindView(View view, com.valretix.aggregationad.bean.NativeAdBean bean) {
    }

    @Override
    public void click(View view, com.valretix.aggregationad.bean.NativeAdBean bean) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "adview_native click: " + adViewNative);
        }
        if (null != adViewNative) {
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "46", "3.4.2", "Adview", "4"));
            adViewNative.reportClick(bean.adId);
        }
    }
}
