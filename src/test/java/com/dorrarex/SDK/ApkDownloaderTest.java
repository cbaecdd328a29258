/*
 * Robolectric test that runs one ApkDownloader through both download paths, then reads a queued
 * download's status and checks the install intent. The first call runs at Robolectric's default
 * SDK level and opens the URL in a viewer activity. The second forces API 23, so the request goes
 * to the shadow DownloadManager instead.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.dorrarex.SDK.download2.ApkDownloader;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/** downloadApk opens the URL (API 24+) or enqueues to the system DownloadManager; status; install. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsQueriesAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApkDownloader downloader = new ApkDownloader();
        ContextHolder holder = new ContextHolder(app);

        downloader.downloadApk(holder, "http://127.0.0.1/a/app.apk", "app");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/a/app.apk", view.getDataString());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field that every later test sees, so the finally block puts the real
        // value back even if downloadApk throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            downloader.downloadApk(holder, "http://127.0.0.1/a/get?id=1", "game");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The shadow query lists the enqueued requests; the id read from COLUMN_ID is the key that
        // both getRequest and queryDownloadStatus take.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        // The request title is the name argument with ".apk" added, so "game" becomes "game.apk".
        assertEquals("game.apk", request.getTitle());
        // queryDownloadStatus reads the status set here on the shadow request back under the
        // "status" key.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Map<String, Object> status = downloader.queryDownloadStatus(app, id);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, status.get("status"));

        File apk = tmp.newFile("game.apk");
        downloader.installApk(app, Uri.fromFile(apk).toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }
}
