// Stand-in for com.mobvista.msdk.base.utils.b of the Mobvista SDK 8.1.42 (obfuscated name): the
// device-info helpers, read from the Android context and the system.
package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

public final class b {

    /** mcc */
    public static String a() {
        return String.valueOf(Resources.getSystem().getConfiguration().mcc);
    }

    /** mnc */
    public static String b() {
        return String.valueOf(Resources.getSystem().getConfiguration().mnc);
    }

    /** model */
    public static String c() {
        return Build.MODEL;
    }

    /** brand */
    public static String d() {
        return Build.BRAND;
    }

    /** user agent */
    public static String e() {
        return System.getProperty("http.agent", "");
    }

    /** time zone */
    public static String f() {
        return TimeZone.getDefault().getID();
    }

    /** Google advertising id: none without Google Play services. */
    public static String i() {
        return "";
    }

    /** imei, "" where the app may not read it */
    public static String b(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** android_id */
    public static String c(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** language */
    public static String e(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** mac */
    public static String g(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /** app version name */
    public static String i(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    /** package name */
    public static String l(Context context) {
        return context.getPackageName();
    }

    /** Google Play version, "" without Google Play */
    public static String o(Context context) {
        PackageInfo info = packageInfo(context, "com.android.vending");
        return info == null ? "" : info.versionName;
    }

    /** orientation, as in Configuration */
    public static int f(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** app version code */
    public static int h(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /** screen width in pixels */
    public static int j(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** screen height in pixels */
    public static int k(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** network type as in ConnectivityManager, -1 when offline */
    public static int n(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
