/*
 * Builds signed analytics events and posts them. initAnalysisBuilder must run first to fill the
 * shared device and app fields. Each postEvent then copies those fields, adds the event's own and
 * the network type, signs the result and hands it to HttpHelper. Events that arrive before that
 * first call are logged and dropped.
 */
package com.talvetro.ad.video.housead;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talvetro.ad.video.housead.utils.ContextUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the signed event reports: the fields set once by initAnalysisBuilder plus each event's own,
 * sorted by key and signed with the MD5 of their values and the secret, then posted by HttpHelper.
 */
public class AnalysisBuilder {
    private static final String TAG = "HouseAd_AnalysisBuilder";
    /**
     * Appended to the values only while hashing and never put in the map, so it is not posted
     * itself.
     */
    private static final String secret = "YOUR_SIGN_SECRET";
    private static AnalysisBuilder sInstance;
    /**
     * Stays null until initAnalysisBuilder runs, and postEvent uses that null to detect the
     * missing init. A later init replaces the whole map rather than merging into it.
     */
    private TreeMap<String, String> originalMap;

    public static synchronized AnalysisBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new AnalysisBuilder();
        }
        return sInstance;
    }

    public void initAnalysisBuilder(Context context, String appkey) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appKey", appkey);
        map.put("adType", "1");
        map.put("blockId", "");
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("platform", "1");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, width 1080 and height 1920 give "1080*1920", in the orientation current at
        // init.
        map.put("resolution", metrics.widthPixels + "*" + metrics.heightPixels);
        try {
            map.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            map.put("appVersion", "");
        }
        map.put("sdkVersion", HouseAdVideoConfig.SDK_VERSION);
        originalMap = map;
    }

    /** Posts one event (eventType "01".."44"); dropped when initAnalysisBuilder has not run. */
    public void postEvent(Context context, String requestId, String adId, String originalityId, String adUnitId, String eventType) {
        if (originalMap == null || context == null) {
            Log.w(TAG, "postEvent before initAnalysisBuilder: " + eventType);
            return;
        }
        // A copy, so the fields of one event never leak into the shared base map.
        TreeMap<String, String> map = new TreeMap<>(originalMap);
        map.put("requestId", requestId);
        map.put("adId", adId);
        map.put("originalityId", originalityId);
        map.put("adUnitId", adUnitId);
        map.put("eventType", eventType);
        map.put("netType", String.valueOf(ContextUtil.getNetworkTypeInt(context)));
        StringBuilder values = new StringBuilder();
        // The TreeMap yields its values in key order, so the signed text is the values joined in
        // key order. Null values and the literal "null" are skipped, and an empty string adds
        // nothing. "sign" is added after this loop, so it is not part of its own hash.
        for (String value : map.values()) {
            if (value != null && !"null".equals(value)) {
                values.append(value);
            }
        }
        map.put("sign", md5(values + secret));
        HttpHelper.getInstance().postReport(context, map, null);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads with leading zeros. A digest whose first byte is 0 still gives 32 hex
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // On any failure the sign is "".
            return "";
        }
    }
}
