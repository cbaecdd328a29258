package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.view.View;

import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * A native adapter: ready ads go to NativeCacheManager, and the app passes the bean back with the
 * view it drew. Status codes as in BasePlatform.
 */
public abstract class BaseNativePlatform {
    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                                 InterstitialAggregationAdEventListener listener);

    public abstract void show(Activity activity, String blockId, NativeAdBean bean, View view);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void click(View view, NativeAdBean bean);

    public abstract void unbindView(View view, NativeAdBean bean);
}
