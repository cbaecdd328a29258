package com.valretix.aggregationad.listener;

import com.valretix.aggregationad.bean.NativeAdBean;

/**
 * Result of NativeDownloadManager / YSDownloadManager, on the main thread.
 */
public interface InterstitalDownloadListener {
    void onDownloadSucceeded(NativeAdBean nativeAdBean);

    void onDownloadFailed(NativeAdBean nativeAdBean);
}
