/*
 * Derives an APK's name and local file path from its download URL, and checks whether that file is
 * already on disk.
 */
package talvetro.housead.apk.download;

import talvetro.housead.InterstitialHouseAdConfiguration;

import java.io.File;

/**
 * APK 的名称与本地路径（由下载地址得出）
 */
public class DownloadUtils {

    /** 地址最后一段，去掉查询串与 ".apk" */
    public static String getAPkName(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.indexOf('?') >= 0) {
            name = name.substring(0, name.indexOf('?'));
        }
        // Example: ".../app.apk?v=2" yields "app", and getApkPath then appends ".apk" again.
        return name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
    }

    public static String getApkPath(String url) {
        return InterstitialHouseAdConfiguration.AD_PICTURE_APK_ROOT_PATH + getAPkName(url) + ".apk";
    }

    public static boolean checkApkExist(String url) {
        return new File(getApkPath(url)).isFile();
    }
}
