/*
 * Posts one download notification per product. While downloading it shows an ongoing progress bar.
 * Once finished it shows a tap-to-install notice whose PendingIntent starts ServiceManager with
 * the install action and the package details. makeNotification does nothing until init has stored
 * the context and notification manager; on API 26 and later, init also creates the low-importance
 * channel the notices use. Both states share tag productId and id 0, so the finished notice
 * replaces the progress one for the same product.
 */
package talvetro.housead.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.bean.NotificationBean;
import talvetro.housead.service.ServiceLauncher;
import talvetro.housead.service.ServiceManager;
import talvetro.housead.utility.AdUtil;

/**
 * 下载进度与完成的通知；完成通知点击后经 ServiceManager 交给 InstallMonitor 安装。
 */
public class NotificationControl {

    private static final String CHANNEL_ID = "interstitial_house_ad_download";
    private static NotificationControl sInstance;
    private NotificationManager notificationManager;
    private Context mContext;

    public static synchronized NotificationControl getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationControl();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Download",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * @param type "0" 下载中（process 为百分比），"1" 下载完成
     */
    public void makeNotification(NotificationBean bean, String type, int process) {
        if (bean == null || notificationManager == null) {
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(bean.productName);
        if (bean.iconUrl != null && bean.iconUrl.length() > 0) {
            // The icon file name is what AdUtil.getFileAllNameByUrl derives from iconUrl. If that
            // file is missing or cannot be decoded, decodeFile returns null and no large icon is
            // shown.
            builder.setLargeIcon(BitmapFactory.decodeFile(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH
                    + AdUtil.getFileAllNameByUrl(bean.iconUrl)));
        }
        // Any type other than the downloading constant is treated as finished.
        if (InterstitialHouseAdConfiguration.NOTIFICATION_DOWNLOADING.equals(type)) {
            builder.setContentText("正在下载中： " + process + "%").setProgress(100, process, false).setOngoing(true);
        } else {
            Intent intent = new Intent(mContext, ServiceManager.class);
            intent.setAction(ServiceLauncher.ACTION_INSTALL);
            intent.putExtra("packagePath", bean.packagePath);
            intent.putExtra("packageName", bean.packageName);
            intent.putExtra("productId", bean.productId);
            intent.putExtra("adId", bean.adId);
            intent.putExtra("originalityId", bean.originalityId);
            intent.putExtra("adUnitId", bean.adUnitId);
            intent.putExtra("requestId", bean.requestId);
            // Using the hash of productId as the request code gives each product its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes that intent's extras, and a mutability
            // flag is required when targeting API 31 or later.
            builder.setContentText("下载完成").setAutoCancel(true).setContentIntent(PendingIntent.getService(mContext,
                    String.valueOf(bean.productId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // String.valueOf turns a null productId into "null", so all such beans share one tag and
        // replace each other's notifications.
        notificationManager.notify(String.valueOf(bean.productId), 0, builder.build());
    }
}
