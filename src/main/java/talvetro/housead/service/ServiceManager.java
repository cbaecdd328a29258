/*
 * Unbound service that routes intents: the download action goes to DownloadManager.download, the
 * install action goes to InstallMonitor.init, and other intents are ignored. While the service
 * lives, it forwards every connectivity broadcast to DownloadManager.onNetworkChanged. Returning
 * START_NOT_STICKY means the system does not recreate the service with a null intent after killing
 * it.
 */
package talvetro.housead.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import talvetro.housead.InstallMonitor;
import talvetro.housead.apk.download.DownloadManager;

/**
 * 下载服务：把下载意图交给 DownloadManager，安装意图交给 InstallMonitor，网络切到 Wi-Fi 时重试失败的下载。
 */
public class ServiceManager extends Service {

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.getDefault(context).onNetworkChanged(context, intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.getDefault(this).active();
        // The receiver is registered here and unregistered in onDestroy, so the pair stays
        // balanced over the service's life.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ServiceLauncher.ACTION_DOWNLOAD.equals(intent.getAction())) {
            DownloadManager.getDefault(this).download(intent);
        } else if (intent != null && ServiceLauncher.ACTION_INSTALL.equals(intent.getAction())) {
            InstallMonitor.getInstance().init(getApplicationContext(), intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mNetworkReceiver);
        // InstallMonitor is torn down before the service finishes destroying.
        InstallMonitor.getInstance().onDestory();
        super.onDestroy();
    }
}
