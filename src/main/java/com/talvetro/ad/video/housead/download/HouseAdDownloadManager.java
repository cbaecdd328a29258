package com.talvetro.ad.video.housead.download;

import android.content.Context;

/**
 * Registered by the video activity in onResume and unregistered in onPause. No line of the SDK reads a
 * change it could observe (its APKs download through apk.download.DownloadManager), so it observes nothing.
 */
public class HouseAdDownloadManager {
    private static HouseAdDownloadManager sInstance;

    public static synchronized HouseAdDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HouseAdDownloadManager();
        }
        return sInstance;
    }

    public void registerContentObserver() {
    }

    public void unregisterContentObserver() {
    }
}
