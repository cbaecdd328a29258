/*
 * Lazily created singleton that saves one splash image into the cache folder "aggregation_splash",
 * named by the hex hash of its URL. It uses NativeDownloadManager's shared executor, save method
 * and main-thread handler.
 */
package com.valretix.aggregationad.download;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.aggregationad.listener.SplashDownloadListener;

import java.io.File;

/**
 * Downloads a splash image into the app's cache folder and passes its local path back on the main
 * thread.
 */
public class SplashDownloadManager {
    private static SplashDownloadManager instance;

    private SplashDownloadManager() {
    }

    public static synchronized SplashDownloadManager getInstance() {
        if (instance == null) {
            instance = new SplashDownloadManager();
        }
        return instance;
    }

    public void download(Context context, final String imageUrl, final SplashDownloadListener listener) {
        final File dir = new File(context.getCacheDir(), "aggregation_splash");
        NativeDownloadManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String path = NativeDownloadManager.save(imageUrl, dir, Integer.toHexString(String.valueOf(imageUrl).hashCode()));
                NativeDownloadManager.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // save returns "" for an empty URL and null on failure; TextUtils.isEmpty
                        // treats both as failure, unlike the native path, where "" counts as
                        // success.
                        if (TextUtils.isEmpty(path)) {
                            listener.onDownloadFailed();
                        } else {
                            listener.onDownloadSucceeded(path);
                        }
                    }
                });
            }
        });
    }
}
