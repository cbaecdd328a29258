/*
 * Observer of a DownloadTask's state changes, with each callback receiving the task; completion
 * and progress also carry a type string.
 */
package talvetro.housead.apk.download;

/**
 * DownloadTask 的状态回调（在主线程调用）
 */
public interface DownloadTaskListener {

    void onDownloadStart(DownloadTask downloadTask);

    void onDownloadPause(DownloadTask downloadTask);

    void onDownloadCancel(DownloadTask downloadTask);

    void onDownloadComplete(DownloadTask downloadTask, String type);

    void onDownloadChange(DownloadTask downloadTask, int progress, String type);

    void onDownloadException(DownloadTask downloadTask);
}
