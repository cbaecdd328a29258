/*
 * Singleton that turns a download request into an ACTION_DOWNLOAD start of ServiceManager,
 * carrying the AdConfig and the download type in the intent extras. It uses the application
 * context stored by init, so nothing is started until init has received a non-null Activity.
 */
package com.talvetro.ad.video.housead.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talvetro.ad.video.housead.bean.AdConfig;

public class ServiceLauncher {

    public final static String ACTION_DOWNLOAD = "action_download";

    public final static String ACTION_INSTALL = "action_install";

    private static final String TAG = "HouseAd_ServiceLauncher";

    private static ServiceLauncher sInstance;
    private Context mContext;

    private ServiceLauncher() {

    }

    public synchronized static ServiceLauncher getInstance() {
        if(sInstance == null) {
            sInstance = new ServiceLauncher();
        }
        return sInstance;
    }

    /**
     * Keeps the application context rather than the Activity, so the long-lived singleton does not
     * hold the Activity.
     */
    public void init(Activity activity) {

        if(activity!=null)
            mContext = activity.getApplicationContext();
    }

    /**
     * The context argument is only null-checked; the service is started with the context stored by
     * init.
     */
    public void download(Context context, AdConfig adConfigBean, String downloadType) {
        Log.d(TAG, "ServiceLauncher download");
        if(context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", ACTION_DOWNLOAD);
        bundle.putParcelable("adConfig", adConfigBean);
        bundle.putString("downloadType", downloadType);
        startService(bundle);
    }

    public void startService(Bundle data) {
        Log.d(TAG, "download startService");
        if(data == null || mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, ServiceManager.class);
        // The action is always ACTION_DOWNLOAD, whatever "action" value the bundle holds.
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mContext.startService(intent);
    }
}
