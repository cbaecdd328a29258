/*
 * Loads one GDT native ad and downloads its assets through NativeDownloadManager. It stores the
 * resulting NativeAdBean in NativeCacheManager and signals readiness or failure through statusCode
 * and the aggregation listener. The NativeAD and its listener are created on the first preload and
 * reused, so later preloads only call loadAD again. show records an exposure of the last loaded ad
 * on the caller's view and indexes that ad by title plus description. click later finds the ad
 * with the same key built from the bean and reports the click.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.download.NativeDownloadManager;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.nativead.NativeCacheManager;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;

public class GDTNative extends BaseNativePlatform {

    private static final String TAG = "ValretixAd_GDTNative";
    private NativeAD nativeAD;

    private NativeADDataRef nativeADDataRef;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    private Activity mActivity;
    private Context mContext;
    /**
     * 0 before preload, 1 while loading, 2 after the asset download succeeds, 3 after show, 4 on
     * any load or download failure. One value is shared by all block ids.
     */
    private int statusCode = 0;
    private String mOurBlockId = "";
    /**
     * Key is title concatenated with description. For example, title "Sale" and desc "Today" give
     * "SaleToday", and a null part becomes the text "null". An ad with the same text replaces the
     * earlier entry, and entries are never removed.
     */
    private HashMap<String, NativeADDataRef> mAdsByText = new HashMap<>();


    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret,
            final String ourBlockId,
            InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        try {
            // Class.forName throws when the GDT SDK is missing; the catch returns before any state
            // changes.
            Class<?> gdtClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (gdtClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_Native preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        // A null listener keeps the previous one rather than clearing it.
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }
        // Activity and context are captured only on the first preload; click reports with this
        // first activity.
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "43", "4.9.542", 
                "GDT", "4"));
        // On reuse, this call's appKey and blockId are ignored. The listener built on the first
        // preload handles the result with the activity and ourBlockId it captured then. loadAD(1)
        // asks for a single ad.
        if (nativeAD != null) {
            statusCode = 1;
            nativeAD.loadAD(1);
        } else {
            nativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onADLoaded: " + list.size());
                    }
                    // Only the first item is used. nativeADDataRef is replaced on each successful
                    // load, so show targets the most recently loaded ad.
                    if (list.size() > 0) {
                        nativeADDataRef = list.get(0);

                        final NativeAdBean bean = new NativeAdBean();
                        bean.platformName = "GDT";
                        bean.ourBlockId = ourBlockId;
                        bean.iconUrl = nativeADDataRef.getIconUrl();
                        bean.imageUrl = nativeADDataRef.getImgUrl();
                        bean.title = nativeADDataRef.getTitle();
                        bean.desc = nativeADDataRef.getDesc();
                        // 不返回转化后的点击链接
                        bean.clickUrl = "";
                        bean.adId = "";
                        // The status stays 1 until this download finishes; readiness is signalled
                        // only after the assets are fetched, not when the SDK returns data.
                        NativeDownloadManager.getInstance().download(mContext, mOurBlockId, bean,
                                new InterstitalDownloadListener() {
                                    @Override
                                    public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                        if (AggregationAdConfiguration.DEBUG_MODE) {
                                            Log.d(TAG, "onDownloadSucceeded: " + mOurBlockId);
                                        }
                                        statusCode = 2;
                                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                                                .generateReportInfoBean(mOurBlockId, "44", "4.9.542",
                                                        "GDT", "4"));
                                        // The bean is stored in the cache before onCacheReady is
                                        // called.
                                        NativeCacheManager.getInstance().putNativeBean(nativeBean);
                                        if (mInterstitialAggregationAdEventListener != null) {
                                            mInterstitialAggregationAdEventListener
                                                    .onCacheReady(activity, ourBlockId);
                                        }
                                    }

                                    @Override
                                    public void onDownloadFailed(NativeAdBean nativeBean) {
                                        if (AggregationAdConfiguration.DEBUG_MODE) {
                                            Log.d(TAG, "onDownloadFailed");
                                        }
                                        statusCode = 4;
                                        if (mInterstitialAggregationAdEventListener != null) {
                                            mInterstitialAggregationAdEventListener
                                                    .onAdFailed(activity, ourBlockId);
                                        }
                                    }
                                });
                    } else {
                        // An empty list is handled like onNoAD: status 4 and onAdFailed.
                        statusCode = 4;
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                        }
                    }

                }

                @Override
                public void onNoAD(int errorCode) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onNoAD: " + errorCode);
                    }
                    statusCode = 4;
                    if (mInterstitialAggregationAdEventListener != null) {
                        mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                    }
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onADError: " + errorCode);
                    }
                    statusCode = 4;
                    if (mInterstitialAggregationAdEventListener != null) {
                        mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                    }
                }
            });

            statusCode = 1;
            nativeAD.loadAD(1);
        }
    }

    @Override
    public void show(Activity activity, String blockId, NativeAdBean bean, View myClickedView) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "show: " + myClickedView);
        }
        // Exposure and indexing need both a view and a loaded ad. Status 3, the report and
        // onAdShow happen even without them.
        if (myClickedView != null && nativeADDataRef != null) {
            nativeADDataRef.onExposured(myClickedView);
            mAdsByText.put((nativeADDataRef.getTitle()+nativeADDataRef.getDesc()),nativeADDataRef);
        }
        statusCode = 3;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                mOurBlockId, "45", "4.9.542",
                "GDT", "4"));
        if (mInterstitialAggregationAdEventListener != null) {
            // bean must be non-null here whenever a listener is set.
            mInterstitialAggregationAdEventListener.onAdShow(activity, bean.ourBlockId, "GDT");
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
    public void click(View myClickedView, NativeAdBean bean) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "click: " + myClickedView);
        }
        // bean must be non-null, since its title and desc build the key. For the same ad text, the
        // key matches the one stored in show. An ad never exposed through show with a view is not
        // found, and then nothing is reported.
        if (myClickedView != null && mAdsByText != null) {
            NativeADDataRef clickedAd = mAdsByText.get((bean.title+bean.desc));
            if (clickedAd != null) {
                clickedAd.onClicked(myClickedView);
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                        mOurBlockId, "46", "4.9.542",
                        "GDT", "4"));
                if (mInterstitialAggregationAdEventListener != null) {
                    // Reports with the first preload's activity and the latest non-empty block id,
                    // not the bean's own ourBlockId.
                    mInterstitialAggregationAdEventListener.onAdClick(mActivity,mOurBlockId);
                }
            }
        }
    }

    /**
     * Nothing happens on unbind; the entry added to mAdsByText by show stays.
     */
    @Override
    public void unbindView(View myClickedView, NativeAdBean bean) {

    }

}
