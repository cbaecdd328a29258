/*
 * Static helpers for an Android Context: classify the active network, test whether a package is
 * installed, check that a file is a zip that contains AndroidManifest.xml, and open the system
 * installer on a file. isServerReachable only reports whether any network is connected, through
 * getNetworkTypeInt, and sends no request.
 */
package com.talvetro.ad.video.housead.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.zip.ZipFile;

public class ContextUtil {

    /** 1 wifi, 0 mobile, 2 another network, -1 none. */
    public static int getNetworkTypeInt(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no active network, so the result is -1
        // instead of a NullPointerException.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, yields 2.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 2;
    }

    public static boolean isServerReachable(Context context) {
        return getNetworkTypeInt(context) != -1;
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra details; only the NameNotFoundException, caught below,
            // signals that the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when path holds an APK: an archive with an AndroidManifest.xml entry. */
    public static boolean verifyApkAvailability(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        // Opening fails for a file that is not a zip archive, and the catch turns that into false;
        // try-with-resources closes the archive either way.
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the system installer on the APK. */
    public static void installPackage(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the call start the installer from a non-Activity Context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
