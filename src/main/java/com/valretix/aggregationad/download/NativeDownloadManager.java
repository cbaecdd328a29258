/*
 * Downloads a native ad's icon and image on one shared single-thread executor, then posts the
 * result to the main thread through MAIN. SplashDownloadManager and YSDownloadManager reuse
 * EXECUTOR, MAIN, save and deliver, so their downloads also run one at a time, in submission
 * order, alongside this class's.
 */
package com.valretix.aggregationad.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a native ad's icon and image into the app's cache folder, then hands the bean back on
 * the main thread with iconUrl and imageUrl set to the local files. An empty URL is skipped.
 */
public class NativeDownloadManager {
    private static final String TAG = "ValretixAd_Download";
    /**
     * Package-visible so the other download managers queue their work on this same thread.
     */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static NativeDownloadManager instance;

    private NativeDownloadManager() {
    }

    public static synchronized NativeDownloadManager getInstance() {
        if (instance == null) {
            instance = new NativeDownloadManager();
        }
        return instance;
    }

    public void download(Context context, String ourBlockId, final NativeAdBean bean, final InterstitalDownloadListener listener) {
        final File dir = new File(context.getCacheDir(), "aggregation_native");
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // File names come from the URL's hashCode in hex, so the same URL always maps to,
                // and overwrites, the same file. String.valueOf turns a null URL into "null" for
                // hashing, and save then returns "" for it.
                String icon = save(bean.iconUrl, dir, "icon_" + Integer.toHexString(String.valueOf(bean.iconUrl).hashCode()));
                String image = save(bean.imageUrl, dir, "image_" + Integer.toHexString(String.valueOf(bean.imageUrl).hashCode()));
                // An empty URL gets "" from save, which counts as success here, so a bean missing
                // an icon or image can still succeed and that field becomes "". On any failure the
                // bean keeps its remote URLs.
                if (icon != null && image != null) {
                    bean.iconUrl = icon;
                    bean.imageUrl = image;
                }
                deliver(icon != null && image != null, bean, listener);
            }
        });
    }

    /**
     * Runs the listener on the main thread; ok selects onDownloadSucceeded or onDownloadFailed,
     * and both receive the same bean.
     */
    static void deliver(final boolean ok, final NativeAdBean bean, final InterstitalDownloadListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onDownloadSucceeded(bean);
                } else {
                    listener.onDownloadFailed(bean);
                }
            }
        });
    }

    /**
     * Fetches url into dir/name. Returns the file's path, "" for an empty url, null on failure.
     */
    static String save(String url, File dir, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            dir.mkdirs();
            File file = new File(dir, name);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as failure and writes no file.
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read stops returning data; an existing file with the
            // same name is overwritten.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            connection.disconnect();
            return file.getPath();
        } catch (Exception e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            return null;
        }
    }
}
