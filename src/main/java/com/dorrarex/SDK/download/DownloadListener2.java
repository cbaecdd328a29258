/*
 * Logs the start, completion and final failure of a download as info lines under the tag
 * Dorrarex_Download, using the request's URL and, on completion, its target file. The request is
 * kept from construction and read at each callback.
 */
package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.Logger;

/**
 * Notified by {@link DownloadTask} when a download starts, completes or fails for good.
 */
public class DownloadListener2 {

    private final DownloadRequest request;

    public DownloadListener2(Context context, DownloadRequest request, DownloadConfig config) {
        this.request = request;
    }

    public void onStart() {
        // The URL is passed as an argument rather than joined into the pattern, so a % in it is
        // not taken as a format.
        Logger.info("Dorrarex_Download", "start %s", request.getUrl());
    }

    public void onCompleted() {
        Logger.info("Dorrarex_Download", "completed %s to %s", request.getUrl(), request.getFile());
    }

    public void onFailed() {
        Logger.info("Dorrarex_Download", "failed %s", request.getUrl());
    }
}
