/*
 * Callbacks for a download's start, completion and failure, and for progress updates carrying
 * percent and length.
 */
package talvetro.housead;

/**
 * HttpHelper.asyncRangeDownload 的下载回调
 */
public interface DownloadListener {
    void OnDownloadStarted();

    void OnDownloadCompleted();

    void onDownloadProcess(double percent, int length);

    void onDownloadFailed(String msg);
}
