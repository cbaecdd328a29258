/*
 * Handles the file downloaded after an ad click. On success it clears the renderer's downloading
 * flag and posts an ApkInstallTask to HttpTaskQueue's main handler. On error it clears the flag
 * and logs the message. A null file is only logged, and the flag stays set.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.util.Log;

import java.io.File;

import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.FileCallback;

final class ApkDownloadCallback extends FileCallback {

    final AdRenderer renderer;

    ApkDownloadCallback(AdRenderer renderer, Activity activity) {
        super(activity);
        this.renderer = renderer;
    }

    @Override
    public void onSuccess(Object entity) {
        File file = (File) entity;
        if (file == null) {
            Log.e("lorrilio", "download error");
        } else {
            renderer.downloading = false;
            HttpTaskQueue.getInstance().getMainHandler().post(new ApkInstallTask(this, file));
        }
    }

    @Override
    public void onError(Exception e) {
        renderer.downloading = false;
        Log.e("lorrilio-ads", String.valueOf(e.getMessage()));
    }

}
