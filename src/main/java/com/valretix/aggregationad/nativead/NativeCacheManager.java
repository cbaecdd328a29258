package com.valretix.aggregationad.nativead;

import com.valretix.aggregationad.bean.NativeAdBean;

import java.util.HashMap;

/**
 * Keeps the latest ready native ad per ourBlockId, for the app to draw and pass back to the
 * adapter's show / click / unbindView.
 */
public class NativeCacheManager {
    private static NativeCacheManager instance;
    private final HashMap<String, NativeAdBean> mBeans = new HashMap<>();

    private NativeCacheManager() {
    }

    public static synchronized NativeCacheManager getInstance() {
        if (instance == null) {
            instance = new NativeCacheManager();
        }
        return instance;
    }

    public synchronized void putNativeBean(NativeAdBean bean) {
        mBeans.put(bean.ourBlockId, bean);
    }

    public synchronized NativeAdBean getNativeBean(String ourBlockId) {
        return mBeans.get(ourBlockId);
    }
}
