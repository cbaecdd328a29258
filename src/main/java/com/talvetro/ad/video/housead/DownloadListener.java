package com.talvetro.ad.video.housead;

/** Progress of {@link HttpHelper#asyncRangeDownload}, called on the download's worker thread. */
public interface DownloadListener {
    void OnDownloadStarted();

    void OnDownloadCompleted();

    void onDownloadProcess(double percent, int contentLength);

    void onDownloadFailed(String msg);
}
