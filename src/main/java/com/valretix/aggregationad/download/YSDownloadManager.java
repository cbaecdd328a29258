package com.valretix.aggregationad.download;

import android.content.Context;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;

import java.io.File;

/**
 * Downloads the icon and image of a GDT_YS ad into AD_YS_PICTURE_ROOT_PATH, each named by the part
 * of its URL between "/0/" and the last "/", the name GDTYSInterstitial decodes it by.
 */
public class YSDownloadManager {
    private static YSDownloadManager instance;

    private YSDownloadManager() {
    }

    public static synchronized YSDownloadManager getInstance() {
        if (instance == null) {
            instance = new YSDownloadManager();
        }
        return instance;
    }

    public void download(Context context, String ourBlockId, final NativeAdBean bean, final InterstitalDownloadListener listener) {
        final File dir = new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH);
        NativeDownloadManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                NativeDownloadManager.deliver(fetch(bean.iconUrl, dir) && fetch(bean.imageUrl, dir), bean, listener);
            }
        });
    }

    private static boolean fetch(String url, File dir) {
        try {
            String name = url.substring(url.indexOf("/0/") + 3, url.lastIndexOf("/"));
            return NativeDownloadManager.save(url, dir, name) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
