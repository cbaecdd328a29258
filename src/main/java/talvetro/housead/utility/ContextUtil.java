/*
 * Static device helpers for network state, SIM operator, screen metrics, identifiers, app version
 * and APK installation. Most system lookups are wrapped, so failures come back as 0, "", null or
 * false instead of exceptions. The network methods share getActiveNetwork, which returns null both
 * when no network is active and when the lookup itself fails.
 */
package talvetro.housead.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * 设备、网络与安装相关的工具方法
 */
public class ContextUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /** 服务器是否可达：当前有可用网络 */
    public static boolean isServerReachable(Context context) {
        return isNetworkConnected(context);
    }

    /** @return "wifi"、"mobile"，无网络或其它为 "" */
    public static String getSimpleNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected also yields "".
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Other connection types, such as Ethernet, also return "".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "";
    }

    /** @return 1 = 2G, 2 = 3G, 3 = 4G, 0 = 其它 */
    public static int getNetworkDetail(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Connection state is not checked here, so the subtype of any active network is
        // classified, even one that is not connected.
        if (info == null) {
            return 0;
        }
        // Example: HSPA maps to 2 and LTE to 3, while subtypes not listed, such as NR, fall to
        // default and give 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 0;
        }
    }

    /** @return SIM 运营商：1 移动，2 联通，3 电信，0 未知 */
    public static int getSimCardType(Context context) {
        String operator;
        try {
            operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        } catch (Exception e) {
            // A missing telephony service or any exception from the call gives 0.
            return 0;
        }
        if (operator == null) {
            return 0;
        }
        // String.matches must match the whole string, so "46002" gives 1 and "46001" gives 2,
        // while "460021" matches no pattern and gives 0.
        if (operator.matches("4600[027]|46008")) {
            return 1;
        }
        if (operator.matches("4600[169]")) {
            return 2;
        }
        return operator.matches("4600[35]|46011") ? 3 : 0;
    }

    public static boolean checkPermission(Context context, String permission) {
        // A null context returns false without checking anything.
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** @return Configuration.orientation：1 竖屏，2 横屏 */
    public static int getOrientation(Context context) {
        // The value is read from the current resources, so it follows rotation; it can also be 0,
        // meaning undefined.
        return context.getResources().getConfiguration().orientation;
    }

    /** 屏幕对角线英寸数 */
    public static double getPhysicalScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Dividing pixels by dots per inch on each axis gives inches, and the diagonal is rounded
        // to one decimal. Example: 3 by 4 inches gives sqrt(25) = 5.0, and 2.54 by 4.5 gives
        // 5.167, which rounds to 5.2.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0;
    }

    /** 只保留字母、数字、点、下划线和横线；null 返回 "" */
    public static String stringClean(String value) {
        // Example: "v1.2 (beta)" becomes "v1.2beta".
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9._-]", "");
    }

    public static String getUUID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID, or any failure, becomes "".
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        return getTelephonyId(context, true);
    }

    public static String getIMSI(Context context) {
        return getTelephonyId(context, false);
    }

    /** 无 READ_PHONE_STATE 权限等情况返回 "" */
    private static String getTelephonyId(Context context, boolean imei) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the IMEI when imei is true, otherwise the subscriber id; a null result becomes
            // "".
            String id = imei ? tm.getDeviceId() : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest without a versionName yields "" rather than null.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        // A null context or a null or empty package name returns false before any query.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Only NameNotFoundException is caught, so other exceptions reach the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** APK 文件存在且是含 AndroidManifest.xml 的压缩包 */
    public static boolean verifyApkAvailability(Context context, String path) {
        // A missing path, or one that names a directory, returns false before the archive is
        // opened.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // try-with-resources closes the archive; a file that is not a valid zip throws and returns
        // false.
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void installPackage(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK allows the installer to start from a service or application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the installer is printed and swallowed, so the caller gets no
            // result either way.
            e.printStackTrace();
        }
    }
}
