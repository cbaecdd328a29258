/*
 * Adapts the InMobi native ad SDK to the aggregation layer's BaseNativePlatform calls. preload
 * builds one InMobiNative on the UI thread, turns the loaded ad's JSON into a NativeAdBean, and
 * passes it to NativeDownloadManager; on success the bean goes into NativeCacheManager and the
 * listener hears onCacheReady. show binds a view to the ad, click reports the click and opens the
 * landing URL, and unbindView detaches the view. A single statusCode field tracks progress: 1
 * while loading, 2 once cached, 3 after show, 4 on any failure. preload has to run first, because
 * it sets the context, listener and ad object that the other methods read.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.download.NativeDownloadManager;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.nativead.NativeCacheManager;

import talvetro.housead.utility.ContextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiNative extends BaseNativePlatform{

    private static final String TAG = "ValretixAd_InmobiNative";
    /**
     * Application context from the first preload, used for every analytics event this class posts.
     */
    private Context mContext;
    /**
     * Set only by show with a non-null activity; click launches the landing page from it, so
     * before any show it is null.
     */
    private Activity mActivity;
    /**
     * Keeps the first listener given to preload; later preload calls cannot replace it.
     */
    private InterstitialAggregationAdEventListener  mInterstitialAggregationAdEventListener;
    /**
     * Created once by the first preload that gets past the key checks, then reused for every later
     * load, bind, click and unbind.
     */
    private InMobiNative inMobiNative;
    private long realBlockId;
    /**
     * One value for the whole instance: 0 before anything starts, then 1 loading, 2 cached, 3
     * shown, 4 failed.
     */
    private int statusCode = 0;
    /**
     * Stays empty until a preload brings a non-empty id; an empty id on a later call keeps the
     * previous one.
     */
    private String mOurBlockId="";

    @Override
    public void preload(Activity activity, final String appKey, final String blockId, String appSecret,
                        final String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // If the InMobi class cannot be loaded, Class.forName throws, the exception is caught, and
        // preload returns without any state being touched.
        try {
            Class clz = Class.forName("com.inmobi.ads.InMobiNative");
            if (clz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native preload: "+appKey+" "+blockId+" "+ourBlockId);
        }

        if(mInterstitialAggregationAdEventListener == null){
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }

        if(mContext==null){
            mContext = activity.getApplicationContext();
        }

        // Copied before the UI-thread task runs, so the SDK callbacks below read whichever id is
        // current when they fire, not necessarily this call's.
        if(!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }

        // Creation and loading of the InMobi ad are posted to the activity's UI thread, so preload
        // returns before any of this work happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty appKey or blockId returns here with inMobiNative still null and the
                // status unchanged, so the next preload tries the full setup again.
                if (inMobiNative == null) {
                    if (TextUtils.isEmpty(appKey)) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.e(TAG, "Inmobi appkey error!!!");
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(blockId)) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.e(TAG, "Inmobi blockId error!!!");
                        }
                        return;
                    }
                    // A numeric id such as "12345" becomes 12345L; a non-numeric one such as "abc"
                    // throws, falls back to 0, and the load still goes ahead with placement 0.
                    try {
                        realBlockId = Long.valueOf(blockId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        realBlockId = 0;
                    }
                    // Initialize the SDK.
                    InMobiSdk.init(activity, appKey);
                    // Only log errors from the SDK.
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);

                    // This listener is attached once. Its callbacks capture the activity from the
                    // call that created the ad, so later reloads report that same activity to
                    // onCacheReady and onAdFailed.
                    inMobiNative = new InMobiNative(activity, realBlockId,
                            new InMobiNative.NativeAdListener() {

                                // The parameter shadows the field of the same name, so the content
                                // is read from the instance the SDK passes in.
                                @Override
                                public void onAdLoadSucceeded(final InMobiNative inMobiNative) {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d(TAG, "onAdLoadSucceeded: "+mOurBlockId);
                                    }
                                    try {
                                        // The content is JSON text. If title, description or
                                        // landingURL is missing, the exception is caught below and
                                        // reported as a failure (status 4, onAdFailed).
                                        JSONObject jsonObject= new JSONObject((String)inMobiNative.getAdContent());
                                        if (AggregationAdConfiguration.DEBUG_MODE) {
                                            Log.d(TAG, "InMobiNative getAdContent： "+jsonObject.toString());
                                        }
                                        // The bean carries the platform name and the current
                                        // ourBlockId, so the cache and the listener can tie it
                                        // back to this placement.
                                        final NativeAdBean nativeBean = new NativeAdBean();
                                        nativeBean.platformName = "Inmobi";
                                        nativeBean.ourBlockId = mOurBlockId;

                                        nativeBean.title = jsonObject.getString("title");
                                        nativeBean.desc = jsonObject.getString("description");
                                        // icon and screenshots are optional. Each is a nested JSON
                                        // object given as a string, and its "url" is used; a
                                        // missing or malformed entry leaves an empty URL instead
                                        // of failing the ad.
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("icon"));
                                            nativeBean.iconUrl = jsonObject1.getString("url");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            nativeBean.iconUrl = "";
                                        }
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("screenshots"));
                                            nativeBean.imageUrl = jsonObject1.getString("url");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            nativeBean.imageUrl = "";
                                        }
                                        nativeBean.clickUrl = jsonObject.getString("landingURL");
                                        nativeBean.adId ="";
                                        //download.
                                        NativeDownloadManager.getInstance().download(activity, mOurBlockId, nativeBean,
                                                new InterstitalDownloadListener() {
                                                    @Override
                                                    public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                                        if (AggregationAdConfiguration.DEBUG_MODE) {
                                                            Log.d(TAG, "onDownloadSucceeded");
                                                        }
                                                        // The bean is put into the cache before onCacheReady
                                                        // fires, so a listener that reads the cache in
                                                        // response finds it.
                                                        statusCode = 2;
                                                        AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance()
                                                                .generateReportInfoBean(mOurBlockId, "44", "6.1.1",
                                                                        "Inmobi", "4"));

                                                        NativeCacheManager.getInstance().putNativeBean(nativeBean);

                                                        if(mInterstitialAggregationAdEventListener != null){
                                                            mInterstitialAggregationAdEventListener.onCacheReady(activity,mOurBlockId);
                                                        }

                                                    }

                                                    @Override
                                                    public void onDownloadFailed(NativeAdBean nativeBean) {
                                                        if (AggregationAdConfiguration.DEBUG_MODE) {
                                                            Log.d(TAG, "onDownloadFailed");
                                                        }
                                                        // A failed download and a failed SDK load end the
                                                        // same way: status 4 and onAdFailed with the current
                                                        // block id.
                                                        statusCode = 4;
                                                        if(mInterstitialAggregationAdEventListener != null){
                                                            mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                                                        }
                                                    }
                                                });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        statusCode = 4;
                                        if(mInterstitialAggregationAdEventListener != null){
                                            mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                                        }
                                    }
                                }

                                @Override
                                public void onAdDismissed(final InMobiNative inMobiNative) {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d(TAG, "onAdDismissed");
                                    }
                                }

                                @Override
                                public void onAdLoadFailed(final InMobiNative inMobiNative, final InMobiAdRequestStatus
                                        inMobiAdRequestStatus) {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d(TAG, "onAdLoadFailed: "+inMobiAdRequestStatus.getMessage()+" "+inMobiAdRequestStatus.getStatusCode());
                                    }
                                    // The SDK's own status message and code are only logged; the
                                    // listener gets just the block id.
                                    statusCode = 4;
                                    if(mInterstitialAggregationAdEventListener != null){
                                        mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdDisplayed(final InMobiNative inMobiNative) {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d(TAG, "onAdDisplayed");
                                    }
                                }

                                @Override
                                public void onUserLeftApplication(final InMobiNative inMobiNative) {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d(TAG, "onUserLeftApplication");
                                    }
                                }
                            });
                    // Load an ad.
                    statusCode = 1;
                    // The load-start event is posted before load() is called, whether this is the
                    // first load or a reload.
                    AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, "43", "6.1.1",
                                    "Inmobi", "4"));
                    // The extras map carries the value from ContextUtil.getIMEI under the key
                    // "iem". It is set only here at creation, and later reloads keep it.
                    Map<String, String> siteInfo = new HashMap<>();
                    siteInfo.put("iem", ContextUtil.getIMEI(activity));
                    inMobiNative.setExtras(siteInfo);
                    inMobiNative.load();
                } else {
                    // Reload path: the existing ad object and its listener are reused, and the
                    // appKey and blockId passed to this call are not applied.
                    statusCode = 1;
                    AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, "43", "6.1.1",
                                    "Inmobi", "4"));
                    inMobiNative.load();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native show");
        }

        if(activity != null){
            this.mActivity = activity;
        }

        // Binding needs both a view and a created ad object. If either is missing, nothing is
        // bound and no show event is posted, yet the status still becomes 3 and onAdShow still
        // fires.
        if (view != null && inMobiNative != null) {
            try {
                AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean(mOurBlockId, "45", "6.1.1",
                                "Inmobi", "4"));
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "Inmobi_Native bind view: "+view+"   inMobiNative:"+inMobiNative);
                }
                // Any exception from bind is caught and printed, so a failed bind still falls
                // through to status 3 and onAdShow.
                InMobiNative.bind(view, inMobiNative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        statusCode = 3;
        if(mInterstitialAggregationAdEventListener != null){
            // The block id reported here comes from the bean passed in, not from mOurBlockId.
            mInterstitialAggregationAdEventListener.onAdShow(activity,nativeAdBean.ourBlockId,
                    "Inmobi");
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "getStatusCode: "+statusCode);
        }
        return statusCode;
    }

    @Override
    public void click(View view, NativeAdBean nativeAdBean) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native click view: "+view+"   inMobiNative:"+inMobiNative);
        }
        // Without a created ad object the click is ignored entirely: no event, no listener call,
        // no navigation.
        if(inMobiNative != null){
            AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, "46", "6.1.1",
                            "Inmobi", "4"));
            // The click is reported to the SDK and to the listener before the landing page opens,
            // so both are counted even if navigation then fails.
            inMobiNative.reportAdClick(null);
            if(mInterstitialAggregationAdEventListener != null){
                mInterstitialAggregationAdEventListener.onAdClick(mActivity,mOurBlockId);
            }
            // Opens clickUrl with ACTION_VIEW from the activity saved by show. If show never ran
            // or no app can handle the URL, the exception is caught and only printed.
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdBean.clickUrl));
                mActivity.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unbindView(View view, NativeAdBean nativeAdBean) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native unbindView view: "+view+" inMobiNative:"+inMobiNative);
        }
        if (view != null && inMobiNative != null) {
            try {
                // unbind is static and takes only the view. It is attempted only when a view is
                // given and an ad object exists, and its exceptions are swallowed.
                InMobiNative.unbind(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
