/*
 * Turns an ad configuration into a DownloadApkBean and starts ServiceManager with the download
 * action, passing the bean as the "downloadApkBean" extra. The shared instance keeps the
 * application context from init, so download does nothing until init has been called with an
 * activity. The service is then started from that stored context rather than from the one passed
 * to download.
 */
package talvetro.housead.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import talvetro.housead.bean.AdConfigBean;
import talvetro.housead.bean.DownloadApkBean;

/**
 * 启动下载服务 ServiceManager
 */
public class ServiceLauncher {

    public final static String ACTION_DOWNLOAD = "talvetro.housead.action_download";

    public final static String ACTION_INSTALL = "talvetro.housead.action_install";

    private static ServiceLauncher sInstance;
    private Context mContext;

    private ServiceLauncher() {
    }

    public static synchronized ServiceLauncher getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceLauncher();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        // Keeping the application context means the singleton holds no reference to the activity
        // after it is destroyed.
        mContext = activity.getApplicationContext();
    }

    public void download(Context context, AdConfigBean adConfigBean, String downloadType) {
        if (mContext == null || adConfigBean == null) {
            return;
        }
        DownloadApkBean bean = new DownloadApkBean();
        // adName becomes productName and targetUrl becomes jumpUrl; the remaining fields copy
        // across under the same names.
        bean.productName = adConfigBean.adName;
        bean.jumpUrl = adConfigBean.targetUrl;
        bean.packageName = adConfigBean.packageName;
        bean.productId = adConfigBean.productId;
        bean.adId = adConfigBean.adId;
        bean.originalityId = adConfigBean.originalityId;
        bean.adUnitId = adConfigBean.adUnitId;
        bean.requestId = adConfigBean.requestId;
        bean.iconUrl = adConfigBean.iconUrl;
        bean.downloadType = downloadType;
        Intent intent = new Intent(mContext, ServiceManager.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra("downloadApkBean", bean);
        mContext.startService(intent);
    }
}
