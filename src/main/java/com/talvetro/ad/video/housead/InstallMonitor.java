/*
 * Tracks one ad-driven APK install. init copies the ad's identifiers from an Intent's extras and
 * registers a package broadcast receiver; when ContextUtil.verifyApkAvailability accepts the given
 * path, init starts the install and stores an event-43 record. When the system reports the
 * matching package as added, the receiver stores an event-44 record. Both records are JSON strings
 * in the "HouseAdVideo" SharedPreferences, keyed by productId plus the event code. The fields init
 * sets are shared with the receiver, and onDestory unregisters the receiver and clears the
 * singleton.
 */
package com.talvetro.ad.video.housead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.talvetro.ad.video.housead.utils.ContextUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallMonitor {

    private static final String TAG = "HouseAd_InstallMonitor";

    /**
     * Context from the last init call; used both to register and to unregister the receiver.
     */
    private Context mContext;
    private String packageName;
    private String productId;
    private String requestId;
    private String adId;
    private String originalityId;
    private String adUnitId;
    private SharedPreferences sharedPreferences;
    /**
     * Set only when init gets an intent; until then the receiver writes no record.
     */
    private SharedPreferences.Editor editor;

    /**
     * Created and registered at most once per instance.
     */
    private BroadcastReceiver mApkIntsallReceiver;

    private static InstallMonitor sInstance;

    private InstallMonitor() {

    }

    /**
     * Synchronized on the class, so concurrent first calls share one instance.
     */
    public static synchronized InstallMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new InstallMonitor();
        }
        return sInstance;
    }

    /**
     * A null intent only stores the context: no receiver is registered and no record is written. A
     * later init overwrites the tracked fields, so the receiver then matches only the newest
     * package.
     */
    public void init(Context context, Intent intent) {
        mContext = context;
        if (intent != null) {

            Bundle bundle = intent.getExtras();

            String packagePath;
            // Each extra is read as a String; absent keys give null.
            packageName = bundle.getString("packageName");
            packagePath = bundle.getString("packagePath");
            productId = bundle.getString("productId");
            adId = bundle.getString("adId");
            originalityId = bundle.getString("originalityId");
            adUnitId = bundle.getString("adUnitId");
            requestId = bundle.getString("requestId");

            Log.v(TAG, "获取数据：" + packageName + "   " + packagePath + "   "
                    + productId + "   " + adId + "   " + originalityId + "   " + adUnitId + "   " + requestId);

            // Registered before the install starts, so the added-package broadcast for this
            // install can be caught.
            registerApkIntsallReceiver();

            sharedPreferences = mContext.getSharedPreferences("HouseAdVideo", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            final boolean isFileExist = ContextUtil.verifyApkAvailability(mContext, packagePath);
            if (isFileExist) {
                // 动作43
                ContextUtil.installPackage(mContext, new File(packagePath));
                AnalysisBean analysisBean = new AnalysisBean();
                analysisBean.productId = productId;
                analysisBean.packageName = packageName;
                analysisBean.adId = adId;
                analysisBean.originalityId = originalityId;
                analysisBean.adUnitId = adUnitId;
                analysisBean.eventType = "43";
                analysisBean.requestId = requestId;

                // Key is productId followed by "43", so product "p9" gives "p943"; commit writes
                // synchronously.
                editor.putString(productId + "43", analysisBean.encode(null).toString());
                editor.commit();
            }
        }
    }

    private void registerApkIntsallReceiver() {
        if (mApkIntsallReceiver == null) {
            mApkIntsallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        String data = intent.getDataString();
                        // Broadcasts without an action are ignored.
                        if (action == null || "".equals(action)) {
                            if (HouseAdVideoConfig.DEBUG_LOG) {
                                Log.w(TAG, "intent failed");
                            }
                            return;
                        }
                        // Added and replaced both go to onMessageReceived; any other action that
                        // matches the filter is not handled here.
                        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                            onMessageReceived(context, action, data);
                        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                            onMessageReceived(context, action, data);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            // The "package" data scheme lets this filter match system package broadcasts, whose
            // data is a package: URI.
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            mContext.registerReceiver(mApkIntsallReceiver, filter);
        }
    }

    private void onMessageReceived(Context context, String action, String data) {
        if (action == null || context == null) {
            if (HouseAdVideoConfig.DEBUG_LOG) {
                Log.w(TAG, "onMessageReceived params error!!!");
            }
            return;
        }

        Log.e(TAG, "Boardcast Receiver!");
        // Only an added package whose data string equals "package:" plus the tracked name is
        // recorded, e.g. "package:com.example.app"; a replacement is only logged.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.v(TAG, "ACTION_PACKAGE_ADDED");

            // 动作44
            if (editor != null && ("package:" + packageName).equals(data)) {
                AnalysisBean analysisBean = new AnalysisBean();
                analysisBean.productId = productId;
                analysisBean.packageName = packageName;
                analysisBean.adId = adId;
                analysisBean.originalityId = originalityId;
                analysisBean.adUnitId = adUnitId;
                analysisBean.eventType = "44";
                analysisBean.requestId = requestId;

                // Same key scheme as event 43, so a repeat install of the same product overwrites
                // the earlier 44 record.
                editor.putString(analysisBean.productId + "44", analysisBean.encode(null).toString());
                editor.commit();
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.v(TAG, "ACTION_PACKAGE_REPLACED");
        }
    }

    /**
     * Errors from unregistering, such as a receiver that was never registered with this context,
     * are caught and printed.
     */
    public void onDestory() {
        Log.v(TAG, "onDestory");
        if (mApkIntsallReceiver != null) {
            try {
                this.mContext.unregisterReceiver(mApkIntsallReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing the singleton makes the next getInstance build a fresh monitor with no receiver
        // or tracked fields.
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Flat record of one install event; encode and decode use the same seven JSON keys.
     */
    class AnalysisBean {
        String eventType;//动作编号
        String requestId;
        String productId;
        String adId;
        String originalityId;
        String adUnitId;
        String packageName; //包名

        /**
         * optString turns absent keys into empty strings rather than null.
         */
        public void decode(JSONObject jsonObject) {
            this.packageName = jsonObject.optString("packageName");
            this.productId = jsonObject.optString("productId");
            this.adId = jsonObject.optString("adId");
            this.originalityId = jsonObject.optString("originalityId");
            this.adUnitId = jsonObject.optString("adUnitId");
            this.eventType = jsonObject.optString("eventType");
            this.requestId = jsonObject.optString("requestId");
        }

        /**
         * JSONObject.put removes a key whose value is null, so unset fields are absent from the
         * stored JSON.
         */
        public JSONObject encode(Object other) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("packageName", packageName);
                jsonObject.put("productId", productId);
                jsonObject.put("adId", adId);
                jsonObject.put("originalityId", originalityId);
                jsonObject.put("adUnitId", adUnitId);
                jsonObject.put("eventType", eventType);
                jsonObject.put("requestId", requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

    }
}
