/*
 * Shared constants for the house-ad code: event codes stored with analytics records, database and
 * table names, storage directories, server hosts and API paths, and the SharedPreferences file
 * name. HOST, POST_HOST, NOTICE_HOST, DEBUG_LOG and REPORT_LOG are non-final, so other code can
 * switch environments or logging at runtime; everything else is fixed.
 */
package talvetro.housead;

import android.os.Environment;

public class InterstitialHouseAdConfiguration {
    //debug
    public static boolean DEBUG_LOG = true;

    /**
     * Mutable flag that starts disabled, unlike DEBUG_LOG which starts enabled.
     */
    public static boolean REPORT_LOG = false;

    //post callback
    public static final String POST_REQUEST_CONFIG = "01";
    /**
     * Event codes are two-digit strings; the download and install events use the 40s range.
     */
    public static final String POST_CONFIG_FINISHED = "02";
    public static final String POST_REQUEST_AD = "03";
    public static final String POST_CACHE_READY = "04";
    public static final String POST_ONADSHOW = "05";
    public static final String POST_ONADCLICK = "06";
    public static final String POST_ONADCLOSE = "07";
    public static final String POST_ONADREWARD = "08";
    public static final String POST_ONADRETRY = "09";
    public static final String POST_SYSTEM_BROWSER = "10";
    public static final String POST_APP_BROWSER = "11";
    public static final String POST_APP_STORE = "12";
    public static final String POST_DOWNLOAD_APP = "41";
    public static final String POST_DOWNLOAD_APP_SUCCESS = "42";
    /**
     * InstallMonitor uses this code both as eventType and as the suffix of the install-started
     * preference key.
     */
    public static final String POST_INSTALL_APP = "43";
    /**
     * Suffix and eventType of the record InstallMonitor writes once the package-added broadcast
     * arrives.
     */
    public static final String POST_INSTALL_APP_SUCCESS = "44";

    /**
     * Database file holding the tables named below.
     */
    public static final String AD_DATABASE_NAME = "interstital_house_ad.db";

    public static final String AD_CONFIG_TABLE = "ad_config_table";

    public static final String DOWNLOAD_TABLE = "download";

    public static final String SHORTCUT_TABLE = "shortcut_table";

    public static final String BLOCK_CONFIG_TABLE = "block_config_table";

    public static final String LIFE_CYCLE_TABLE = "life_cycle_table";

    //版本
    public static final String sdk_version = "0.4.0";

    //周期，固定1周
    public static final int LIFE_CYCLE = 1000 * 60 * 60 * 24 * 7;

    //数据库版本
    public static final int DATABASE_VERSION = 4;

    /**
     * Each environment pairs an API host with a stat host, and every host ends in a slash.
     */
    public static final String DEV_HOST = "http://dev.api.ha.adservice.example/";

    public static final String DEV_POST_HOST = "http://dev.stat.ha.adservice.example/";

    public static final String TEST_HOST = "http://test.api.ha.adservice.example/";

    public static final String TEST_POST_HOST = "http://test.stat.ha.adservice.example/";

    public static final String TEST_HOST_NEW = "http://test-api-ha.adservice.example/";

    public static final String TEST_POST_HOST_NEW = "http://test-stat-ha.adservice.example/";

    public static final String FORMAL_HOST = "http://api.ha.adservice.example/";

    public static final String FORMAL_POST_HOST = "http://stat.ha.adservice.example/";

    public static final String FORMAL_HOST_NEW = "http://apiha.adservice.example/";

    public static final String FORMAL_POST_HOST_NEW = "http://statha.adservice.example/";

    public static final String NOTIC_HOST = "http://api.adservice.example/";

    /**
     * Relative paths with no leading slash, matching the trailing slash on each host.
     */
    public static final String GET_API = "api/adconfig/getAdList";

    public static final String POST_API = "Stat/Data/collect";

    //系统路径
    public static final String DATA_DIR = Environment.getDataDirectory().getPath();
    /**
     * Computed once when the class loads, from the external storage directory at that moment.
     */
    public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/";
    /**
     * Each directory ends in "/", e.g. the root plus "housead/" gives ".../.skynet/v2/housead/",
     * so file names can be appended directly.
     */
    public static final String AD_ROOT_PATH = SDCARD_ROOT_DIR + "housead/";
    public static final String AD_PICTURE_ROOT_PATH = AD_ROOT_PATH + "pictures/";
    public static final String AD_PICTURE_DATABASE_ROOT_PATH = AD_ROOT_PATH + "database/";
    public static final String AD_PICTURE_APK_ROOT_PATH = AD_ROOT_PATH + "apk/";
    public static final String AD_PICTURE_APK_ICON_ROOT_PATH = AD_ROOT_PATH + "icon/";

    //host
    public static String HOST = FORMAL_HOST_NEW;

    /**
     * Defaults to the new formal stat host; reassigning it redirects statistics posts for the rest
     * of the process.
     */
    public static String POST_HOST = FORMAL_POST_HOST_NEW;

    /**
     * Initialized from NOTIC_HOST, whose spelling differs from this field's name.
     */
    public static String NOTICE_HOST = NOTIC_HOST;

    //sharedPreferences
    public static final String HouseAd = "HouseAd";

    /**
     * Notification states; these two codes share their values with the download modes below, so
     * compare only within the same kind of field.
     */
    public static final String NOTIFICATION_DOWNLOADING = "0";

    public static final String NOTIFICATION_DOWNLOAD_FINISHED = "1";

    /**
     * Download mode codes: "1" shows a notification, "0" downloads silently.
     */
    public static final String NOTIFICATION_DOWNLOAD = "1";

    public static final String SILENT_DOWNLOAD = "0";

    public static final String CLOSE_BUTTON_DELAY_SHOW_TIME = "0";  //关闭按钮延时显示时长

    /**
     * Hex color string in #RRGGBB form.
     */
    public static final String DEFAULT_COLOR = "#F2CA0B";
}
