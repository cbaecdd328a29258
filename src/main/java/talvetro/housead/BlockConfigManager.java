/*
 * Fetches and holds the interstitial ad configuration. syncConfig builds a device description
 * string and passes it to HttpHelper.getCofig. On a good response, HttpHelper calls back into
 * saveConfig, which parses the list into the shared static adConfigBeanList, adjusts each entry,
 * persists the raw JSON through AdInfoDB and tells the listener. getCacheReady later reads that
 * list and the entry picked by ImageCacheManager to decide whether an ad is ready. One instance is
 * shared through getInstance.
 */
package talvetro.housead;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import talvetro.housead.ImageCache.ImageCacheManager;
import talvetro.housead.bean.AdConfigBean;
import talvetro.housead.bean.BlockConfigBean;
import talvetro.housead.database.AdInfoDB;
import talvetro.housead.listener.InterstitialHouseAdRequestStateListener;
import talvetro.housead.utility.AdUtil;
import talvetro.housead.utility.ContextUtil;
import talvetro.housead.utility.JsonKit;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class BlockConfigManager {
    private static final String TAG = "InterstitialHouseAd_BlockConfigManager";
    private static BlockConfigManager blockConfigManager;
    /**
     * Public and static, so every caller sees the list from the last saveConfig that reached the
     * parse; null before that.
     */
    public static List<AdConfigBean> adConfigBeanList;

    private BlockConfigManager() {
    }

    public static synchronized BlockConfigManager getInstance() {
        if (null == blockConfigManager) {
            blockConfigManager = new BlockConfigManager();
        }
        return blockConfigManager;
    }

    /**
     * Returns with no listener callback when context, appkey or listener is null; blockId is not
     * checked. The outcome arrives later through the listener, not as a return value.
     */
    public void syncConfig(Context context, String ourAppkey, String blockId, final InterstitialHouseAdRequestStateListener requestStateListener) {
        if (null == context || null == ourAppkey || null == requestStateListener) {
            return;
        }
        String sp = getSp(context);
        HttpHelper.getInstance().getCofig(context, ourAppkey, blockId, sp, requestStateListener);
    }

    /**
     * Builds the sp parameter: platform, orientation, brand, screen size, model, SDK version,
     * system version, resolution, network type, operator, uuid and IMEI joined by "_".
     */
    private String getSp(Context context) {

        // ContextUtil orientation 2 becomes 1 and 1 becomes 2; any other value leaves the field
        // empty, giving two adjacent underscores in the joined string.
        String orientation = "";  //横竖屏
        if (ContextUtil.getOrientation(context) == 2) {
            orientation = "1";//横屏
        } else if (ContextUtil.getOrientation(context) == 1) {
            orientation = "2";//竖屏
        }

        String brand;   //手机品牌
        // Matched case-insensitively against the raw Build.BRAND, whereas AnalysisBuilder sends
        // the cleaned brand text itself.
        if ("Samsung".equalsIgnoreCase(Build.BRAND)) {
            brand = "2"; //三星
        } else if ("Htc".equalsIgnoreCase(Build.BRAND)) {
            brand = "3";//HTC
        } else if ("Nexus".equalsIgnoreCase(Build.BRAND)) {
            brand = "4";//Nexus
        } else if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
            brand = "5";//Xiaomi
        } else if ("Huawei".equalsIgnoreCase(Build.BRAND)) {
            brand = "6";//Huawei
        } else {
            brand = "7";//其它
        }
        String size = "" + ContextUtil.getPhysicalScreenSize(context);

        String model = Build.MODEL;
        model = ContextUtil.stringClean(model);
        if ("".equals(model)) {
            model = "UNKNOWN";
        }

        // Same literal as the sdkVersion in AnalysisBuilder's template; they are separate
        // literals, so changing one does not change the other.
        String sdkVersion = "0.4.0";

        String systemVersion = Build.VERSION.RELEASE;

        String resolution = getResolution(context);
        String networkType = getNetworkType(context);
        String operator = getOperator(context);
        String uuid = ContextUtil.getUUID(context);
        String imei = ContextUtil.getIMEI(context);

        // Fields are positional and joined with _, starting with the literal 1, e.g. a portrait
        // Xiaomi device gives a string beginning 1_2_5_; reordering the appends changes what each
        // position means.
        StringBuilder builder = new StringBuilder();
        builder.append("1_");//sp
        builder.append(orientation).append("_");
        builder.append(brand).append("_");
        builder.append(size).append("_");
        builder.append(model).append("_");
        builder.append(sdkVersion).append("_");
        builder.append(systemVersion).append("_");
        builder.append(resolution).append("_");
        builder.append(networkType).append("_");
        builder.append(operator).append("_");
        builder.append(uuid).append("_");
        builder.append(imei);
        return builder.toString();
    }

    /**
     * Joined with /, e.g. 1080/1920, whereas AnalysisBuilder joins the same values with *.
     */
    private String getResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int w_screen = metrics.widthPixels;
        int h_screen = metrics.heightPixels;
        return w_screen + "/" + h_screen;
    }

    /**
     * Same coding as AnalysisBuilder.getNetworkType: wifi 1, mobile with detail 1 to 3 as 2 to 4,
     * everything else 5.
     */
    private String getNetworkType(Context context) {
        String networkType;
        if ("wifi".equals(ContextUtil.getSimpleNetwork(context))) {
            networkType = "1";
        } else if ("mobile".equals(ContextUtil.getSimpleNetwork(context))) {
            if (1 == ContextUtil.getNetworkDetail(context)) {
                networkType = "2";
            } else if (2 == ContextUtil.getNetworkDetail(context)) {
                networkType = "3";
            } else if (3 == ContextUtil.getNetworkDetail(context)) {
                networkType = "4";
            } else {
                networkType = "5";
            }
        } else {
            networkType = "5";
        }
        return networkType;
    }

    /**
     * Same coding as AnalysisBuilder.getOperator: SIM type 1, 2, 3 give 3, 1, 2, and any other
     * value gives 4.
     */
    private String getOperator(Context context) {
        String operator;
        if ((ContextUtil.getSimCardType(context) == 1)) {
            operator = "3";
        } else if (ContextUtil.getSimCardType(context) == 2) {
            operator = "1";
        } else if (ContextUtil.getSimCardType(context) == 3) {
            operator = "2";
        } else {
            operator = "4";
        }
        return operator;
    }

    /**
     * result is the JSON text of the response's "data" object, and its "list" array is parsed into
     * AdConfigBean. Any exception skips the store and reports onRequestFailed(101).
     * adConfigBeanList is replaced even when the parse yields null or an empty list.
     */
    public void saveConfig(Context pContext, String result,String ourAppkey,InterstitialHouseAdRequestStateListener requestStateListener) {
        String resultConfig;
        // With a null result or listener, nothing is parsed or stored and no callback is made.
        if (result == null || requestStateListener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when list is missing, which lands in the catch and reports 101.
            resultConfig = jsonObject.getString("list");
            String[] keys = {"productId"};
            Gson gson = new GsonBuilder().setExclusionStrategies(new JsonKit(keys)).create();
            adConfigBeanList = gson.fromJson(resultConfig, new TypeToken<List<AdConfigBean>>() {
            }.getType());
            if (adConfigBeanList != null && adConfigBeanList.size() > 0) {
                for (int i = 0; i < adConfigBeanList.size(); i++) {
                    AdConfigBean adConfigBean = adConfigBeanList.get(i);
                    // Only entries with both requestId and originalityId get a productId and macro
                    // replacement; the others stay in the list unchanged. productId is targetUrl
                    // unless that is the empty string, in which case requestId is used, e.g. an
                    // empty targetUrl with requestId r7 gives r7.
                    if (adConfigBean.requestId != null && adConfigBean.originalityId != null) {
                        if(!"".equals(adConfigBean.targetUrl)){
                            adConfigBeanList.get(i).productId = "" + adConfigBean.targetUrl;
                        }else {
                            adConfigBeanList.get(i).productId = "" + adConfigBean.requestId;
                        }
                        // adConfigBean is the same object as adConfigBeanList.get(i), so macro
                        // replacement sees the productId just set.
                        AdUtil.replaceMacro(pContext,adConfigBean);
                    }
                }
            }
            BlockConfigBean blockConfigBean = new BlockConfigBean();
            blockConfigBean.appkey = ourAppkey;
            // The unparsed data JSON is stored, not the adjusted list, so the per-entry changes
            // above exist only in memory.
            blockConfigBean.configList = result;
            AdInfoDB.insertOrUpdateBlockConfig(blockConfigBean);

            // Reached only after the database write returned without throwing.
            requestStateListener.onConfigRequestFinished(ourAppkey);

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse, macro or database exception ends here, possibly after adConfigBeanList
            // has already been replaced.
            requestStateListener.onRequestFailed(101);
        }
    }

    /**
     * True only when a list has been saved, ImageCacheManager yields an entry with an image URL,
     * that image exists as a local file, and the installed-app rule below does not reject it.
     */
    public boolean getCacheReady(Context context) {
        if (null == adConfigBeanList) {
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.e(TAG, "getCacheReady adConfigBeanList is null");
            }
            return false;
        }
        AdConfigBean adConfigBean = ImageCacheManager.getInstance().getImageCache();
        if (adConfigBean != null && !TextUtils.isEmpty(adConfigBean.imgUrl)) {
            // For jumpType 0 or 7, an entry whose packageName is already installed is usable only
            // if it has a deepLink.
            if (!TextUtils.isEmpty(adConfigBean.jumpType)
                    && ("0".equals(adConfigBean.jumpType) || "7".equals(adConfigBean.jumpType))) {
                if (ContextUtil.isApplicationInstalled(context, adConfigBean.packageName)) {
                    if (TextUtils.isEmpty(adConfigBean.deepLink)) {
                        Log.d(TAG, adConfigBean.packageName+" is installeds and deeplink is null");
                        return false;
                    } else {
                        Log.d(TAG, adConfigBean.packageName+" is installeds and deeplink is notnull");
                    }
                }
            }
            try {
                // The file name is the text after the last /, e.g. img/a1.png gives a1.png, looked
                // up under AD_PICTURE_ROOT_PATH; a URL with no / uses the whole URL, since
                // lastIndexOf gives -1 and the substring starts at 0.
                String imageName = adConfigBean.imgUrl.substring(adConfigBean.imgUrl.lastIndexOf("/") + 1);
                File file = new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH + imageName);
                if (file.exists()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
