/*
 * Shows download-progress and download-finished notifications for ad apps, using a Context and
 * NotificationManager that init must have set before makeNotification is called. Each notification
 * uses the ad id as its notification id, so later updates for the same ad replace the earlier one.
 * The finished notification carries a one-shot PendingIntent that sends ACTION_INSTALL with the
 * ad's details to ServiceManager. Large icons are decoded from the downloaded picture files and
 * cached per product.
 */
package com.talvetro.ad.video.housead.notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.talvetro.ad.video.housead.HouseAdVideoConfig;
import com.talvetro.ad.video.housead.apk.download.DownloadUtils;
import com.talvetro.ad.video.housead.bean.NotificationBean;
import com.talvetro.ad.video.housead.service.ServiceLauncher;
import com.talvetro.ad.video.housead.service.ServiceManager;
import com.talvetro.ad.video.housead.utils.AdUtil;

import java.util.HashMap;

public class NotificationControl {

    private static final String TAG = "InterstitialHouseAd_NotificationControl";
    private NotificationManager notificationManager;
    private Context mContext;
    private static NotificationControl sInstance;
    /**
     * Maps productId to its decoded large icon. Entries are never removed, so the bitmaps stay in
     * memory for the life of the singleton.
     */
    private HashMap<String,Bitmap> iconCache = new HashMap<>();

    private NotificationControl() {
    }

    public static synchronized NotificationControl getInstance() {
        if(null == sInstance) {
            sInstance = new NotificationControl();
        }
        return sInstance;
    }

    @SuppressLint("ServiceCast")
    public void init(Context context) {
        mContext = context;
        try{
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void makeNotification(NotificationBean notificationBean,String type, int process) {
        // Nothing is shown unless the bean exists and has an icon URL.
        if(notificationBean!=null&&!TextUtils.isEmpty(notificationBean.iconUrl)){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(android.R.drawable.sym_def_app_icon)
                    .setContentTitle(notificationBean.productName);
            // A bitmap is cached only when decoding succeeds, so a missing or unreadable file is
            // retried on each call and that notification just lacks a large icon.
            if(iconCache.get(notificationBean.productId)==null){
                Bitmap iconBmp = BitmapFactory.decodeFile(HouseAdVideoConfig.AD_PICTURE_ROOT_PATH + AdUtil.getFileAllNameByUrl(notificationBean.iconUrl));
                if(iconBmp!=null){
                    builder.setLargeIcon(iconBmp);
                    iconCache.put(notificationBean.productId,iconBmp);
                }
            }else{
                builder.setLargeIcon(iconCache.get(notificationBean.productId));
            }
            int adID = 0;
            try {
                // If adId is null or not a number, the id stays 0, so all such ads share one
                // notification slot.
                adID = Integer.valueOf(notificationBean.adId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Type "0" means in progress. Any other value is treated as finished: the notification
            // then dismisses on tap and, when the intent could be created, starts the install
            // flow.
            if(type.equals("0")){
                builder.setContentText("正在下载中： "+DownloadUtils.getADProress(process)+"%");
            }else{
                builder.setContentText("下载完成");
                builder.setAutoCancel(true);
                PendingIntent pi = generateContinueIntent(notificationBean);
                if(pi!=null){
                    builder.setContentIntent(pi);
                }
            }
            notificationManager.notify(adID, builder.build());
        }
    }
    public void removeNotification(){
    }
    private PendingIntent generateContinueIntent(NotificationBean notificationBean) {
        PendingIntent pi = null;
        Intent resultIntent = new Intent(mContext, ServiceManager.class);
        resultIntent.setAction(ServiceLauncher.ACTION_INSTALL);
        resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        resultIntent.putExtra("packageName", notificationBean.packageName);
        resultIntent.putExtra("packagePath", notificationBean.packagePath);
        resultIntent.putExtra("productId", notificationBean.productId);
        resultIntent.putExtra("adId", notificationBean.adId);
        resultIntent.putExtra("originalityId", notificationBean.originalityId);
        resultIntent.putExtra("adUnitId", notificationBean.adUnitId);
        resultIntent.putExtra("requestId", notificationBean.requestId);

        try{
            // The request code comes from the hash of the productId string, so notifications for
            // different products get distinct PendingIntents; FLAG_ONE_SHOT lets each be sent only
            // once.
            pi = PendingIntent.getService(mContext, String.valueOf(notificationBean.productId).hashCode(), resultIntent, PendingIntent.FLAG_ONE_SHOT);

        }catch(Exception e){
            e.printStackTrace();
        }
        return pi;
    }
}
