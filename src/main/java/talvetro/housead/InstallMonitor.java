/*
 * Installs an APK whose details arrive in an Intent's extras and records install events as JSON
 * strings in SharedPreferences. Callers take the singleton from getInstance and call init, which
 * copies the extras into fields, registers a package broadcast receiver, checks the APK and, if it
 * passes, launches installation and stores an install-started record. When the system reports that
 * the matching package was added, onMessageReceived stores a second, install-succeeded record.
 * onDestory unregisters the receiver and drops the singleton, so the next getInstance builds a
 * fresh instance with no fields set.
 */
package talvetro.housead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import talvetro.housead.utility.ContextUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallMonitor{

    private static final String TAG = "InterstitialHouseAd_InstallMonitor";

    /**
     * Created lazily by getInstance and reset to null by onDestory.
     */
    private static InstallMonitor sInstance;

    /**
     * Set only in init when the intent is non-null; while editor is still null, the receiver
     * ignores package-added broadcasts.
     */
    private SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;

    /**
     * Compared with the broadcast data string "package:" plus this name to pick out the advertised
     * app.
     */
    private String packageName;

    private String productId;

    private String adId;

    private String originalityId;

    private String adUnitId;

    private String requestId;

    private Context mContext;

    private BroadcastReceiver mApkIntsallReceiver;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized InstallMonitor getInstance() {
        if(sInstance == null) {
            sInstance = new InstallMonitor();
        }
        return sInstance;
    }

    private InstallMonitor() {
    }

    /**
     * A null intent stores only the context and does nothing else, so no receiver is registered
     * and no record is written.
     */
    public void init(Context context, Intent intent){
        mContext = context;
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            packageName = bundle.getString("packageName");
            String packagePath = bundle.getString("packagePath");
            productId = bundle.getString("productId");
            adId = bundle.getString("adId");
            originalityId = bundle.getString("originalityId");
            adUnitId = bundle.getString("adUnitId");
            requestId = bundle.getString("requestId");
            Log.v(TAG, "获取数据：" + packageName + "   " + packagePath + "   " + productId + "   " + adId + "   " + originalityId + "   " + adUnitId + "   " + requestId);
            // Registered before installation starts so the package-added broadcast for this
            // install is not missed.
            registerApkIntsallReceiver();

            sharedPreferences = mContext.getSharedPreferences(InterstitialHouseAdConfiguration.HouseAd, 0);
            editor = sharedPreferences.edit();

            // When the check fails, no install is launched and no install-started record is
            // written, but the receiver stays registered.
            boolean isVerified = ContextUtil.verifyApkAvailability(mContext, packagePath);
            if (isVerified) {
                ContextUtil.installPackage(mContext, new File(packagePath));
                AnalysisBean bean = new AnalysisBean();
                bean.productId = productId;
                bean.packageName = packageName;
                bean.adId = adId;
                bean.originalityId = originalityId;
                bean.adUnitId = adUnitId;
                bean.eventType = InterstitialHouseAdConfiguration.POST_INSTALL_APP;
                bean.requestId = requestId;
                // The key joins productId and the event code, e.g. productId "p1" gives "p143";
                // commit writes synchronously before init returns.
                editor.putString(productId + InterstitialHouseAdConfiguration.POST_INSTALL_APP, bean.encode(null).toString());
                editor.commit();
            }
        }
    }

    /**
     * The null check keeps repeated init calls from registering a second receiver on the same
     * instance.
     */
    private void registerApkIntsallReceiver() {
        if (mApkIntsallReceiver == null) {
            mApkIntsallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intents) {
                    if (intents != null){
                        final String action = intents.getAction();
                        String data = intents.getDataString();
                        // Broadcasts with no action are only logged; added and replaced actions
                        // both go to onMessageReceived, and the install action is matched by the
                        // filter but not dispatched.
                        if (action == null || "".equals(action)) {
                            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                                Log.w(TAG, "intent failed");
                            }

                        }else if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
                            onMessageReceived(context, action, data);
                        }else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){
                            onMessageReceived(context, action, data);
                        }
                    }

                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // Package broadcasts carry a "package:" data URI, so the filter must name this scheme
            // or none of the actions would match.
            intentFilter.addDataScheme("package");
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            mContext.registerReceiver(mApkIntsallReceiver, intentFilter);
        }
    }

    /**
     * Only a package-added broadcast for the stored packageName writes a record; a replaced
     * broadcast is just logged.
     */
    private void onMessageReceived(Context context, String action, String intentData) {
        if (action == null || context == null) {
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.w(TAG, "onMessageReceived params error!!!");
            }
            return;
        }
        Log.e(TAG, "Boardcast Receiver!");
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.v(TAG, "ACTION_PACKAGE_ADDED");
            // With packageName "a.b", only data "package:a.b" matches, so installs of other apps
            // are ignored.
            if(editor != null && ("package:" + packageName).equals(intentData)){
                AnalysisBean bean = new AnalysisBean();
                bean.productId = productId;
                bean.packageName = packageName;
                bean.adId = adId;
                bean.originalityId = originalityId;
                bean.adUnitId = adUnitId;
                bean.eventType = InterstitialHouseAdConfiguration.POST_INSTALL_APP_SUCCESS;
                bean.requestId = requestId;
                // Stored under productId plus the success code, next to the install-started key,
                // so both events for one product can be found.
                editor.putString(bean.productId + InterstitialHouseAdConfiguration.POST_INSTALL_APP_SUCCESS, bean.encode(null).toString());
                editor.commit();
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.v(TAG, "ACTION_PACKAGE_REPLACED");
        }
    }

    /**
     * unregisterReceiver throws if the receiver was never registered or was already removed; the
     * exception is caught so teardown continues.
     */
    public void onDestory(){
        Log.v(TAG, "onDestory");
        if(mApkIntsallReceiver != null){
            try{
                mContext.unregisterReceiver(mApkIntsallReceiver);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(sInstance != null){
            sInstance = null;
        }
    }

    /**
     * Flat event record whose seven fields map one-to-one to JSON keys of the same names, so
     * encode and decode are inverses.
     */
    class AnalysisBean {
        String packageName;
        String productId;
        String adId;
        String originalityId;
        String adUnitId;
        String eventType;
        String requestId;

        /**
         * optString turns missing keys into empty strings instead of throwing.
         */
        public void decode(JSONObject jsonObject) {
            packageName = jsonObject.optString("packageName");
            productId = jsonObject.optString("productId");
            adId = jsonObject.optString("adId");
            originalityId = jsonObject.optString("originalityId");
            adUnitId = jsonObject.optString("adUnitId");
            eventType = jsonObject.optString("eventType");
            requestId = jsonObject.optString("requestId");
        }

        /**
         * In org.json, put with a null value removes the key, so unset fields are left out of the
         * result rather than stored as null.
         */
        public JSONObject encode(Object data) {
            JSONObject dataObject = null;
            try {
                dataObject = new JSONObject();
                dataObject.put("packageName", packageName);
                dataObject.put("productId", productId);
                dataObject.put("adId", adId);
                dataObject.put("originalityId", originalityId);
                dataObject.put("adUnitId", adUnitId);
                dataObject.put("eventType", eventType);
                dataObject.put("requestId", requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dataObject;
        }
    }
}
