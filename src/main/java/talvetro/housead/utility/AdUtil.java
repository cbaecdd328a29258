/*
 * Maps ad image URLs to file names and checks for those files in the picture folder. Example:
 * ".../img/a.png" gives "a.png", which is looked up as root path plus "a.png". A query string
 * stays part of the name.
 */
package talvetro.housead.utility;

import android.content.Context;

import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.bean.AdConfigBean;

import java.io.File;

/**
 * 广告图片文件名与宏替换
 */
public class AdUtil {

    /** URL 最后一个 "/" 之后的部分，与 BlockConfigManager.getCacheReady 的取名一致 */
    public static String getFileAllNameByUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static boolean getImageFileIsExist(String fileName) {
        return new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH + fileName).exists();
    }

    /** 配置中的 URL 不含本 SDK 定义的宏，原样保留 */
    public static void replaceMacro(Context context, AdConfigBean adConfigBean) {
    }
}
