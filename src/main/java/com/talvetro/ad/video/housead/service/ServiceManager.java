/*
 * Started-only service that routes incoming intents by action: ACTION_DOWNLOAD with extras goes to
 * the DownloadManager, and ACTION_INSTALL goes to InstallMonitor. The service calls active() on
 * the DownloadManager when it is created, and tells InstallMonitor when it is destroyed.
 */
package com.talvetro.ad.video.housead.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.video.housead.InstallMonitor;
import com.talvetro.ad.video.housead.apk.download.DownloadManager;

public class ServiceManager extends Service {

    private final static String TAG = "HouseAd_ServiceManager";
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients reach this service only by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        activeDownload(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted by the system can receive a null intent, so a missing intent or
        // action is logged and otherwise ignored.
        if(intent == null) {
            Log.e(TAG, "onStartCommand intent null");
            return super.onStartCommand(intent, flags, startId);
        }
        if(TextUtils.isEmpty(intent.getAction())) {
            Log.e(TAG, "onStartCommand action null");
            return super.onStartCommand(intent, flags, startId);
        }
        Log.d(TAG, "onStartCommand---->");
        if(ServiceLauncher.ACTION_DOWNLOAD.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                DownloadManager.getDefault(this).download(intent);
            }
        } else if(ServiceLauncher.ACTION_INSTALL.equals(intent.getAction())) {
            InstallMonitor.getInstance().init(getApplicationContext(), intent);
        }
        // The base class's default start mode is returned for every intent, including ignored
        // ones.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InstallMonitor.getInstance().onDestory();
    }

    private void activeDownload(Context context) {
        DownloadManager dm = DownloadManager.getDefault(this);
        dm.active();
    }

}
