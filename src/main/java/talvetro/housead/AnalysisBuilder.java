/*
 * Builds signed analytics events and hands them to HttpHelper.postReport. initAnalysisBuilder must
 * run first. It fills the shared originalHashmap with device and app values that stay fixed, plus
 * blank slots for per-event ids. postEvent copies that template, fills in the ids passed to it and
 * the current network type and operator, then generateAnalysisHashmap orders the keys
 * alphabetically. It also adds a sign value computed from the ordered values and a secret. One
 * instance is shared through getInstance.
 */
package talvetro.housead;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import talvetro.housead.utility.ContextUtil;
import talvetro.housead.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AnalysisBuilder {
    private static final String TAG = "InterstitialHouseAd_AnalysisBuilder";
    /**
     * Template of every reported key, created and filled by initAnalysisBuilder and only read
     * after that; postEvent works on a copy, so per-event values never carry over into the next
     * event.
     */
    private HashMap<String, String> originalHashmap;
    private static AnalysisBuilder analysisBuilder;
    private String requestId;
    private String adId = "0";
    private String originalityId;
    private String adUnitId;
    private String appKey;
    private String adType;
    private String blockId;
    private String eventType;
    private String brand = "";
    private String model = "";
    private String imei = "";
    private String imsi = "";
    private String netType;
    private String operator;
    private String platform;
    private String resolution;
    private String uuid;
    private String appVersion;
    private String sdkVersion;
    private String sign;
    /**
     * Appended after the joined parameter values before they are hashed in signedParams, so
     * changing it changes every sign value.
     */
    private static final String secret = "YOUR_SIGN_SECRET";


    private AnalysisBuilder() {

    }

    /**
     * Lazily creates the single shared instance; synchronized so two threads calling at once get
     * the same object.
     */
    public static synchronized AnalysisBuilder getInstance() {
        if (null == analysisBuilder) {
            analysisBuilder = new AnalysisBuilder();
        }
        return analysisBuilder;
    }

    /**
     * A second call reuses the existing map and overwrites the same keys. If any step throws, the
     * exception is printed and the keys put before it stay in the map, so postEvent would then
     * send a partial template.
     */
    public void initAnalysisBuilder(Context context, String appkey) {
        if (null == originalHashmap) {
            originalHashmap = new HashMap<>();
        }
        try {
            // Per-event keys start as empty strings so each one exists in the template; postEvent
            // overwrites them for every event.
            originalHashmap.put("requestId", "");
            originalHashmap.put("adId", "");
            originalHashmap.put("originalityId", "");
            originalHashmap.put("adUnitId", "");
            originalHashmap.put("blockId", "");
            originalHashmap.put("appKey", appkey);
            originalHashmap.put("adType", "2");
            originalHashmap.put("eventType", "");

            String brand = Build.BRAND;
            brand = ContextUtil.stringClean(brand);
            // A brand that cleans down to the empty string is sent as UNKNOWN rather than blank;
            // model below follows the same rule.
            if ("".equals(brand)) {
                brand = "UNKNOWN";
            }
            originalHashmap.put("brand", brand);


            String model = Build.MODEL;
            model = ContextUtil.stringClean(model);
            if ("".equals(model)) {
                model = "UNKNOWN";
            }
            originalHashmap.put("model", model);
            originalHashmap.put("imei", ContextUtil.getIMEI(context));
            originalHashmap.put("imsi", ContextUtil.getIMSI(context));
            originalHashmap.put("netType", "");
            originalHashmap.put("operator", "");
            originalHashmap.put("platform", "1");
            originalHashmap.put("resolution", getResolution(context));
            originalHashmap.put("uuid", ContextUtil.getUUID(context));
            originalHashmap.put("appVersion", ContextUtil.getVersionName(context));
            originalHashmap.put("sdkVersion", "0.4.0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires initAnalysisBuilder to have run first: with a missing or empty template it logs a
     * warning when DEBUG_LOG is set and sends nothing. Null arguments are stored as null values,
     * which signedParams leaves out of the signed string but which stay as keys in the map passed
     * to postReport.
     */
    public void postEvent(Context context,String requestId,String adId ,String originalityId,String adUnitId,String eventType){
        HashMap<String,String> postHashMap = null;
        if(null!=originalHashmap&&!originalHashmap.isEmpty()){
            // Copy, so the template keeps its blank per-event slots.
            postHashMap = new HashMap<String,String>(originalHashmap);
        }else {
            if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                Log.w(TAG, "originalHashmap is null");
            }
            return;
        }

        if(null!=postHashMap&&!postHashMap.isEmpty()){
            postHashMap.put("requestId", requestId);
            postHashMap.put("adId", adId);
            postHashMap.put("originalityId", originalityId);
            postHashMap.put("adUnitId", adUnitId);
            postHashMap.put("blockId", "");
            postHashMap.put("eventType", eventType);
            // Network type and operator are read at each event, not at init, so they match the
            // connection at the time of sending.
            postHashMap.put("netType",getNetworkType(context));
            postHashMap.put("operator",getOperator(context));
        }

        HashMap<String,String> hashMapSign = generateAnalysisHashmap(postHashMap);
        // No listener is passed, so the outcome of the upload is only logged by HttpHelper.
        HttpHelper.getInstance().postReport(context,hashMapSign,null);
    }

    /**
     * Sorts first, then signs; sign is put after the signed string is built, so it is never part
     * of its own hash and ends up as the last key of the ordered map.
     */
    private HashMap<String, String> generateAnalysisHashmap(HashMap<String, String> hashMap) {

        HashMap<String, String> hashMapSort = sortHashMap(hashMap);
        return signedParams(hashMapSort);
    }

    /**
     * Returns a LinkedHashMap whose iteration order is ascending String.compareTo order of the
     * keys, e.g. keys model, adId, brand come out as adId, brand, model. A null or empty map
     * yields a new empty HashMap, and a one-entry map is returned as the same object, not a copy.
     */
    public static HashMap<String, String> sortHashMap(HashMap<String, String> hashMap) {
        if (hashMap == null || hashMap.size() < 1) {
            return new HashMap<>();
        }
        if (hashMap.size() == 1) {
            return hashMap;
        }
        HashMap<String, String> target = new LinkedHashMap<>();
        List<String> arrayList = new ArrayList(hashMap.keySet());
        if (arrayList.size() > 1) {
            Collections.sort(arrayList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        Iterator<String> iter = arrayList.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            target.put(key, hashMap.get(key));
        }
        return target;
    }

    /**
     * Concatenates values in the map's iteration order with no separators, skipping null values
     * and the literal text null. It then appends secret and stores the lowercased digest from
     * Utils.md5 under sign, or an empty sign when that digest is null. For values 2 and abc in
     * that order, the hashed string is 2abc followed by secret. The map passed in is modified and
     * returned.
     */
    private static HashMap<String, String> signedParams(HashMap<String, String> params) {
        Set<String> keys = params.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            Object object = params.get(key);
            String value = null;
            if (null != object) {
                value = object.toString();
            }
            if (null == value || "null".equals(value)) {
                continue;
            }
            builder.append(value);
        }
        String baseStr = builder.toString();
        String signbyte = Utils.md5(baseStr + secret);
        if (null == signbyte) {
            params.put("sign", "");
        } else {
            String lowSign = signbyte.toLowerCase();
            params.put("sign", lowSign);
        }
        return params;
    }

    /**
     * Width and height in pixels of the default display joined by *, e.g. 1080*1920.
     */
    private String getResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int w_screen = metrics.widthPixels;
        int h_screen = metrics.heightPixels;
        return w_screen + "*" + h_screen;
    }

    /**
     * Coded as wifi 1; mobile with getNetworkDetail 1, 2 or 3 as 2, 3 or 4; anything else,
     * including mobile with another detail, as 5. ContextUtil is queried again for each
     * comparison.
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
     * getSimCardType 1, 2 and 3 map to 3, 1 and 2; any other value maps to 4, so the codes do not
     * follow the input order.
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
}
