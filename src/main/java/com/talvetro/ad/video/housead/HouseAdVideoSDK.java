/*
 * Drives one ad from config to display. init checks its input, sets up the database, analytics and
 * the flush of kept events on the first successful call only, and then requests the config. On
 * success it posts event 02 and downloads the ad's files. mPendingDownloads joins the download
 * callbacks, which arrive on worker threads, into one load or failure result. Load, failure and
 * reward callbacks are posted to the main thread; the other callbacks run on the caller's thread.
 */
package com.talvetro.ad.video.housead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.video.housead.bean.AdConfig;
import com.talvetro.ad.video.housead.database.AdInfoDB;
import com.talvetro.ad.video.housead.listener.HouseAdListener;
import com.talvetro.ad.video.housead.listener.HouseAdVideoRequestStateListener;
import com.talvetro.ad.video.housead.service.ServiceLauncher;
import com.talvetro.ad.video.housead.utils.AdUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * The rewarded-video house ad, a singleton: init fetches the config and downloads the ad's video,
 * end-card zip and icon, then calls onAdLoaded; show plays it in {@link HouseAdVideoActivity}.
 * Failure codes: 103 no activity, 108 empty blockId, 109 empty appKey, 101 config request failed,
 * 104 download failed.
 */
public class HouseAdVideoSDK {
    private static final String TAG = "HouseAd_HouseAdVideoSDK";
    private static HouseAdVideoSDK sInstance;
    /**
     * init keeps the previous listener when it is passed null.
     */
    private HouseAdListener mListener;
    /**
     * Passed back in the load and failure callbacks. onDestory clears it, so later callbacks
     * receive null.
     */
    private Activity mActivity;
    private Context mAppContext;
    /**
     * Set only on the first successful init, so analytics setup and the flush of kept events run
     * once per process. A later init with another appKey still posts events under the first one.
     */
    private AdInfoDB mAdInfoDB;
    /**
     * Downloads still outstanding for the current ad, guarded by this object. A value of 0 means
     * the downloads are finished or have already failed, so later callbacks are ignored.
     */
    private int mPendingDownloads;
    /**
     * Moves callbacks from download worker threads onto the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized HouseAdVideoSDK getInstance() {
        if (sInstance == null) {
            sInstance = new HouseAdVideoSDK();
        }
        return sInstance;
    }

    public void init(Activity activity, String appKey, String blockId, HouseAdListener listener) {
        if (listener != null) {
            mListener = listener;
        }
        if (activity == null || TextUtils.isEmpty(blockId) || TextUtils.isEmpty(appKey)) {
            mActivity = activity;
            // Checks run in order: activity, then blockId, then appKey. A null activity with an
            // empty blockId reports 103.
            onAdFailed(activity == null ? 103 : TextUtils.isEmpty(blockId) ? 108 : 109);
            return;
        }
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        ServiceLauncher.getInstance().init(activity);
        if (mAdInfoDB == null) {
            mAdInfoDB = new AdInfoDB(mAppContext.getDatabasePath(HouseAdVideoConfig.AD_DATABASE_NAME).getPath(),
                    null, HouseAdVideoConfig.DATABASE_VERSION);
            AnalysisBuilder.getInstance().initAnalysisBuilder(mAppContext, appKey);
            postKeptEvents();
        }
        // On API level 28, for example, this gives "1_0.4.0_28".
        String sp = "1_" + HouseAdVideoConfig.SDK_VERSION + "_" + Build.VERSION.SDK_INT;
        HttpHelper.getInstance().getCofig(mAppContext, appKey, blockId, sp, new HouseAdVideoRequestStateListener() {
            @Override
            public void onRequestFailed(int errorCode) {
                // Every request error code is reported to the app as 101.
                onAdFailed(101);
            }

            @Override
            public void onConfigRequestFinished(String appkey) {
                AnalysisBuilder.getInstance().postEvent(mAppContext, "", "", "", "", "02");
                downloadAd(BlockConfigManager.getInstance().getAdConfig());
            }
        });
    }

    /** Sends the install events (43/44) that InstallMonitor kept, and forgets them. */
    private void postKeptEvents() {
        // Each value is a JSON text of the event's ids and eventType. optString turns a missing
        // key into "".
        SharedPreferences pref = mAppContext.getSharedPreferences("HouseAdVideo", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            try {
                JSONObject event = new JSONObject(String.valueOf(entry.getValue()));
                AnalysisBuilder.getInstance().postEvent(mAppContext, event.optString("requestId"), event.optString("adId"),
                        event.optString("originalityId"), event.optString("adUnitId"), event.optString("eventType"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removed whether or not parsing and posting succeeded, so an entry is never retried.
            // commit writes synchronously.
            pref.edit().remove(entry.getKey()).commit();
        }
    }

    private void downloadAd(final AdConfig ad) {
        AnalysisBuilder.getInstance().postEvent(mAppContext, ad.requestId, ad.adId, ad.originalityId, ad.adUnitId, "03");
        // Pairs of source URL and target directory. Pairs with an empty URL are skipped.
        String[][] files = {{ad.videoUrl, HouseAdVideoConfig.AD_VIDEO_ROOT_PATH},
                {ad.htmlUrl, HouseAdVideoConfig.AD_HTML_ROOT_PATH}, {ad.iconUrl, HouseAdVideoConfig.AD_PICTURE_ROOT_PATH}};
        // The full count is set before any download starts, so a quick completion cannot reach 0
        // early.
        synchronized (this) {
            mPendingDownloads = 0;
            for (String[] file : files) {
                if (!TextUtils.isEmpty(file[0])) {
                    mPendingDownloads++;
                }
            }
        }
        for (String[] file : files) {
            if (TextUtils.isEmpty(file[0])) {
                continue;
            }
            // Creates the directory so the download has a place to write. The file is named by the
            // last URL segment, so two ads with the same file name share one file.
            new File(file[1]).mkdirs();
            HttpHelper.getInstance().asyncRangeDownload(file[0], file[1] + AdUtil.getFileAllNameByUrl(file[0]), new DownloadListener() {
                @Override
                public void OnDownloadStarted() {
                }

                @Override
                public void OnDownloadCompleted() {
                    synchronized (HouseAdVideoSDK.this) {
                        // Only the completion that brings the count to 0 goes on. With three
                        // files, the first two leave 2 and 1 and return, and the third reports the
                        // load. A count already at 0, after a failure, ignores the call.
                        if (mPendingDownloads <= 0 || --mPendingDownloads > 0) {
                            return;
                        }
                    }
                    // Event 04 is posted once, after every file is in place. If all three URLs are
                    // empty, no download starts and neither onAdLoaded nor onAdFailed is called.
                    AnalysisBuilder.getInstance().postEvent(mAppContext, ad.requestId, ad.adId, ad.originalityId, ad.adUnitId, "04");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onAdLoaded(mActivity, "");
                            }
                        }
                    });
                }

                @Override
                public void onDownloadProcess(double percent, int contentLength) {
                }

                @Override
                public void onDownloadFailed(String msg) {
                    synchronized (HouseAdVideoSDK.this) {
                        if (mPendingDownloads <= 0) {
                            return;
                        }
                        // Zeroing the count means only the first failure reports 104. Later
                        // completions stop at the check above, so onAdLoaded is never called for
                        // this ad.
                        mPendingDownloads = 0;
                    }
                    Log.w(TAG, "download failed: " + msg);
                    onAdFailed(104);
                }
            });
        }
    }

    private void onAdFailed(final int errorCode) {
        // mListener is read when the runnable runs, so the listener current at that moment
        // receives the failure.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailed(mActivity, "", errorCode);
                }
            }
        });
    }

    public void setDebugLog(boolean debug) {
        HouseAdVideoConfig.DEBUG_LOG = debug;
    }

    /** True once the current ad's video is downloaded. */
    public boolean getCacheReady(Context context) {
        AdConfig ad = BlockConfigManager.getInstance().getAdConfig();
        // Only the video file is checked, using the same path that downloadAd writes to. The HTML
        // and icon files are not checked.
        return ad != null && !TextUtils.isEmpty(ad.videoUrl)
                && new File(HouseAdVideoConfig.AD_VIDEO_ROOT_PATH + AdUtil.getFileAllNameByUrl(ad.videoUrl)).isFile();
    }

    public void show(Activity activity) {
        if (activity == null || !getCacheReady(activity)) {
            // Called directly on the caller's thread with blockId "", and no activity is started.
            onPlayFailed(activity, "");
            return;
        }
        Intent intent = new Intent(activity, HouseAdVideoActivity.class);
        // AdConfig is Parcelable, so the whole ad travels in the intent.
        intent.putExtra(HouseAdVideoActivity.EXTRA_DATA, BlockConfigManager.getInstance().getAdConfig());
        activity.startActivity(intent);
    }

    public void onDestory() {
        // Drops only the activity. The listener, the ad config and the database stay in place.
        mActivity = null;
    }

    public void onAdShow(Activity activity, String blockId) {
        if (mListener != null) {
            // Unlike onAdReward, this runs the listener directly on the calling thread.
            mListener.onAdShow(activity, blockId);
        }
    }

    public void onAdClick(Activity activity, String blockId) {
        if (mListener != null) {
            mListener.onAdClick(activity, blockId);
        }
    }

    /** Called from the video's progress thread: handed to the UI thread. */
    public void onAdReward(final Activity activity, final String blockId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdReward(activity, blockId);
                }
            }
        });
    }

    public void onAdClose(Activity activity, String blockId) {
        if (mListener != null) {
            mListener.onAdClose(activity, blockId);
        }
    }

    public void onPlayFailed(Activity activity, String blockId) {
        if (mListener != null) {
            mListener.onPlayFailed(activity, blockId);
        }
    }
}
