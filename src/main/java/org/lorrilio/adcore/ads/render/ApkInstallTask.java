/*
 * Acts on a downloaded package archive. If AdUtils.isPackageVersion accepts the archive's package
 * name and version code, the app's launch intent is started. Otherwise, if the file still exists,
 * the system package-installer view is opened on it. Any exception prints the trace and deletes
 * the file.
 */
package org.lorrilio.adcore.ads.render;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import org.lorrilio.adcore.utils.AdUtils;

final class ApkInstallTask implements Runnable {

    private ApkDownloadCallback callback;

    private final File file;

    ApkInstallTask(ApkDownloadCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            PackageManager pm = callback.renderer.context.getPackageManager();
            // getPackageArchiveInfo returns null for an unparsable file, so the next line throws
            // and the catch deletes the download.
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            String packageName = info.packageName;
            int versionCode = info.versionCode;
            if (AdUtils.isPackageVersion(callback.renderer.context, packageName, versionCode)) {
                Intent intent = pm.getLaunchIntentForPackage(info.applicationInfo.packageName);
                callback.renderer.context.startActivity(intent);
            } else {
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri uri;
                    // From API 24, plain file URIs cannot be passed to other apps, so the file is
                    // shared through FileProvider with the authority "<app
                    // package>.lorrilio.fileprovider" plus a read grant. That provider must be
                    // declared in the host manifest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(callback.renderer.context,
                                callback.renderer.context.getPackageName() + ".lorrilio.fileprovider",
                                file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    callback.renderer.context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }
}
