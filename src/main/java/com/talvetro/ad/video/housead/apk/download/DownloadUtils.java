package com.talvetro.ad.video.housead.apk.download;

import com.talvetro.ad.video.housead.HouseAdVideoConfig;

import java.io.File;

public class DownloadUtils {

    /** The APK's name from its URL: the last path part without ".apk" and without a query. */
    public static String getAPkName(String url) {
        String name = url.trim();
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
    }

    /** Where the APK of a URL is saved. */
    public static String getApkPath(String url) {
        return HouseAdVideoConfig.AD_APK_ROOT_PATH + getAPkName(url) + ".apk";
    }

    public static boolean checkApkExist(String url) {
        return new File(getApkPath(url)).isFile();
    }

    /** A progress for the notification text, held to 0..100. */
    public static int getADProress(int process) {
        return Math.max(0, Math.min(process, 100));
    }
}
