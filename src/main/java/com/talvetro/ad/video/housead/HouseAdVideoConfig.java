/*
 * Holds global settings: the SDK version sent with events and config requests, the database name
 * and version, the service base URLs, and the storage directories for downloaded files.
 */
package com.talvetro.ad.video.housead;

import android.os.Environment;

public class HouseAdVideoConfig {
    //debug
    public static boolean DEBUG_LOG = false;

    /**
     * Posted as the "sdkVersion" event field and used in the "sp" value of config requests.
     */
    public static final String SDK_VERSION = "0.4.0";

    public static final int DATABASE_VERSION = 1;

    public static final String AD_DATABASE_NAME = "housead_video.db";

    //host: base URLs ending in "/"
    public static String CONFIG_HOST = "http://apiha.adservice.example/";

    public static String POST_HOST = "http://statha.adservice.example/";

    public static String NOTICE_HOST = "http://api.adsdk.example/";

    //系统路径 (dirs ending in "/")
    public static String AD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/housead_video/";
    /**
     * These paths are built from AD_ROOT_PATH once, when the class initialises. Changing
     * AD_ROOT_PATH later does not move them.
     */
    public static String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH + "video/";
    public static String AD_HTML_ROOT_PATH = AD_ROOT_PATH + "html/";
    public static String AD_PICTURE_ROOT_PATH = AD_ROOT_PATH + "pictures/";
    public static String AD_APK_ROOT_PATH = AD_ROOT_PATH + "apk/";
}
