package com.valretix.aggregationad.listener;

/**
 * Result of SplashDownloadManager, on the main thread.
 */
public interface SplashDownloadListener {
    void onDownloadSucceeded(String localPath);

    void onDownloadFailed();
}
