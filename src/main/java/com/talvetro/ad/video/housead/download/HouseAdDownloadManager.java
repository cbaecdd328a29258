package com.talvetro.ad.video.housead.download;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Watches the system download provider while the video activity is in front (logs its changes). */
public class HouseAdDownloadManager {
    private static final String TAG = "HouseAd_HouseAdDownloadManager";
    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");
    private static HouseAdDownloadManager sInstance;
    private final Context mContext;
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "download changed-->" + uri);
        }
    };

    private HouseAdDownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized HouseAdDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HouseAdDownloadManager(context);
        }
        return sInstance;
    }

    public void registerContentObserver() {
        try {
            mContext.getContentResolver().registerContentObserver(DOWNLOADS, true, mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
