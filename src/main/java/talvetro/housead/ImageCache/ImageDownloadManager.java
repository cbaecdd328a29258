/*
 * Downloads an ad image into the picture root folder through HttpHelper and relays the outcome to
 * an optional listener. Once the download completes, it records the file name with the current
 * time in the life-cycle table. Success and failure callbacks are posted to the main looper, while
 * the start callback runs on whichever thread HttpHelper calls it from. The single instance is
 * created lazily under the class lock.
 */
package talvetro.housead.ImageCache;

import android.os.Handler;
import android.os.Looper;

import talvetro.housead.DownloadListener;
import talvetro.housead.HttpHelper;
import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.bean.LifeCycleBean;
import talvetro.housead.database.AdInfoDB;
import talvetro.housead.listener.InterstitialHouseAdImageListener;

import java.io.File;

/**
 * 把广告图片下载到 AD_PICTURE_ROOT_PATH，记入生命周期表，并在主线程回调。
 */
public class ImageDownloadManager {

    private static ImageDownloadManager sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloadManager();
        }
        return sInstance;
    }

    public void download(String url, final String fileName, final InterstitialHouseAdImageListener listener) {
        // The folder must exist before the download writes into it; mkdirs does nothing when it is
        // already there.
        new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH).mkdirs();
        final File file = new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH + fileName);
        HttpHelper.getInstance().asyncRangeDownload(url, file.getPath(), new DownloadListener() {
            @Override
            public void OnDownloadStarted() {
                if (listener != null) {
                    listener.onDownloadStart();
                }
            }

            @Override
            public void OnDownloadCompleted() {
                LifeCycleBean bean = new LifeCycleBean();
                bean.imageName = fileName;
                // The entry carries the file name and the completion time as a string of epoch
                // milliseconds.
                bean.timeStamp = String.valueOf(System.currentTimeMillis());
                AdInfoDB.insertOrUpdateLifeCycle(bean);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadSuccess();
                        }
                    }
                });
            }

            @Override
            public void onDownloadProcess(double percent, int length) {
            }

            @Override
            public void onDownloadFailed(String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The failure message is dropped, and the listener always receives
                            // code 104.
                            listener.onDownloadFailed(104);
                        }
                    }
                });
            }
        });
    }
}
