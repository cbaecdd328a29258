/*
 * Acts as the app-facing singleton that sets up interstitial house ads, keeps their config and
 * images current, and shows them. init validates its arguments, runs a one-time setup block
 * (service launcher, analytics, replay of stored events, storage and database checks, image cache
 * cleanup), then either calls syncConfig or, when offline, registers a connectivity receiver that
 * triggers the sync later. syncConfig hands off to downloadAd when the config request finishes,
 * and a finished download reports onAdLoaded. show only builds a view when getCacheReady is true,
 * and closing an ad calls syncConfig again to preload the next one. init must run first, since
 * mAppContext, mAppkey and mBlockId are set only there.
 */
package talvetro.housead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import talvetro.housead.ImageCache.ImageCacheManager;
import talvetro.housead.View.HouseAdInterstitialView;
import talvetro.housead.bean.AdConfigBean;
import talvetro.housead.bean.BlockConfigBean;
import talvetro.housead.database.AdInfoDB;
import talvetro.housead.database.DatabaseManager;
import talvetro.housead.listener.InterstitialHouseAdImageListener;
import talvetro.housead.listener.InterstitialHouseAdListener;
import talvetro.housead.listener.InterstitialHouseAdRequestStateListener;
import talvetro.housead.listener.InterstitialHouseAdShowListener;
import talvetro.housead.service.ServiceLauncher;
import talvetro.housead.utility.ContextUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外接口类，单例。
 *
 */
@SuppressLint("LongLogTag")
public class InterstitialHouseAdSDK {

    /**
     * Created lazily by getInstance; because that method is synchronized, concurrent first calls
     * still share one instance.
     */
    private static InterstitialHouseAdSDK sInstance = null;
    /**
     * Doubles as the "one-time setup done" flag in init: non-null skips the setup block, and it is
     * reset to null when the storage or database check fails, so the next init repeats the whole
     * block.
     */
    private ServiceLauncher mServiceLauncher;
    /**
     * Kept so the connectivity receiver is registered at most once, both in init and in
     * registerBoardcastReceiver.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private Context mAppContext;
    /**
     * Activity from the latest successful init; the asynchronous callbacks in syncConfig and
     * downloadAd pass it to the listener, rather than the activity given to show.
     */
    private Activity mActivity;
    /**
     * Filled lazily by getConfig from the database and then reused.
     */
    private BlockConfigBean _BlockConfigBean;
    /**
     * Replaced only when init receives a non-null listener, so passing null later keeps the
     * earlier one.
     */
    private InterstitialHouseAdListener interstitialHouseAdListener;
    /**
     * Rebuilt on each successful show; the previous view reference is dropped first.
     */
    private HouseAdInterstitialView houseAdInterstitialView;
    /**
     * Set only after the blockId check in init passes; syncConfig reads it for every config
     * request.
     */
    private String mBlockId;
    /**
     * Set only after the appKey check passes; used by syncConfig, downloadAd, getConfig and the
     * database lookups in onMessageReceived.
     */
    private String mAppkey;

    private static final String TAG = "InterstitialHouseAd_InterstitialHouseAdSDK";

    private InterstitialHouseAdSDK() {
    }

    /**
     * 单例。
     */
    public synchronized static InterstitialHouseAdSDK getInstance() {
        // Lazy creation inside the synchronized method, so only one instance exists.
        if (sInstance == null) {
            sInstance = new InterstitialHouseAdSDK();
        }
        return sInstance;
    }

    /**
     * 初始化SDK，读取配置信息和图片缓冲，失败通过{@link InterstitialHouseAdListener#onAdFailed(Activity activity, String msg,int errorcode)}回调返回。
     *
     * @param activity                 入口Activity,方便SDK的上下文控制
     * @param blockId                  广告位 id
     * @param appKey                   用户 appkey
     * @param interstitialHouseAdListener 广告监听
     */
    public void init(Activity activity, String appKey, String blockId,
                     InterstitialHouseAdListener interstitialHouseAdListener) {
        Log.v(TAG, "----------InterstitialHouseAdSDK init----------");

        // A marker file in external storage switches HOST and POST_HOST to test endpoints; only
        // its existence matters, its content is never read, and any exception is printed and
        // ignored so init continues.
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getPath() + "/interstitalhouseadtest.txt";
            File file = new File(path);
            if (file.exists()) {
                InterstitialHouseAdConfiguration.HOST = "http://test-api.example/";
                InterstitialHouseAdConfiguration.POST_HOST = "http://test-stat.example/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A second marker file turns REPORT_LOG on; nothing in this method turns it back off.
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getPath() + "/interstitalhouseadreport.txt";
            File file = new File(path);
            if (file.exists()) {
                InterstitialHouseAdConfiguration.REPORT_LOG = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null listener keeps the previous one instead of clearing it, so later failures still
        // reach the earlier listener.
        if (interstitialHouseAdListener != null) {
            this.interstitialHouseAdListener = interstitialHouseAdListener;
        }

        // A null activity fails with code 103; mActivity is still the value from an earlier init,
        // which is null on the first call.
        if (activity == null) {
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.e(TAG, "activity error!!!");
            }

            if (this.interstitialHouseAdListener != null) {
                this.interstitialHouseAdListener.onAdFailed(mActivity, "", 103);
            }
            return;
        }
        // Stored before the later checks, so even a failing init replaces the activity and context
        // used by callbacks.
        this.mActivity = activity;
        /**保存ApplicationContext**/
        mAppContext = mActivity.getApplicationContext();

        /** 1.blockid:广告位ID */
        if (TextUtils.isEmpty(blockId)) {
            // blockId is checked before appKey, so if both are empty only code 108 is reported.
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.e(TAG, "blockId error!!!");
            }

            if (this.interstitialHouseAdListener != null) {
                this.interstitialHouseAdListener.onAdFailed(mActivity, "", 108);
            }
            return;
        }
        mBlockId = blockId;

        /** 2.appkey:用户ID **/
        if (TextUtils.isEmpty(appKey)) {
            // Empty or null appKey fails with code 109; mBlockId has already been updated at this
            // point.
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.e(TAG, "appkey error!!!");
            }

            if (this.interstitialHouseAdListener != null) {
                this.interstitialHouseAdListener.onAdFailed(mActivity, "", 109);
            }
            return;
        }
        mAppkey = appKey;

        /** check 3.Permission **/
        if (!checkPermission(mAppContext)) {
            // Without WRITE_EXTERNAL_STORAGE, init stops with code 111 before any setup or network
            // work.
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.e(TAG, "Permission WRITE_EXTERNAL_STORAGE error!!!");
            }

            if (this.interstitialHouseAdListener != null) {
                this.interstitialHouseAdListener
                        .onAdFailed(mActivity, "", 111);
            }
            return;
        }
        // 一次性初始化，完成之后才开启sync/download流程
        if (mServiceLauncher == null) {
            // Start of the one-time block; ServiceLauncher is initialised before the storage and
            // database checks, and a later check failure only nulls the reference.
            mServiceLauncher = ServiceLauncher.getInstance();
            mServiceLauncher.init(mActivity);

            // 打印标识
            Log.i("PRODUCT INFO", "author:Developer email:developer@mail.example version:0.4.0"
                    + " productName:InterstitalHouseAdSDK");

            /**
             * 数据统计初始化 (必须)
             */
            AnalysisBuilder.getInstance().initAnalysisBuilder(mAppContext, mAppkey);
            // 上报SharedPreferences中待上报的事件
            SharedPreferences pref = mAppContext.getSharedPreferences("HouseAd", mAppContext.MODE_PRIVATE);
            // Replays analytics events left in the "HouseAd" preferences: each value is a JSON
            // string with requestId, adId, originalityId, adUnitId and eventType, posted through
            // AnalysisBuilder and then removed.
            SharedPreferences.Editor editor = pref.edit();
            // The JSONException catch wraps the whole loop, so a malformed or incomplete entry
            // stops the replay; entries already posted were removed, and that entry and any later
            // ones stay for a later init.
            Map<String, ?> all = pref.getAll();
            if (all != null) {
                try {
                    Set<String> keys = all.keySet();
                    Log.v(TAG, "sp待上报长度: " + keys.size());
                    for (String key : keys) {
                        String value = (String) all.get(key);
                        JSONObject valueObject = new JSONObject(value);
                        String requestid = valueObject.getString("requestId");
                        String adId = valueObject.getString("adId");
                        String originalityId = valueObject.getString("originalityId");
                        String adUnitId = valueObject.getString("adUnitId");
                        String actionType = valueObject.getString("eventType");

                        AnalysisBuilder.getInstance().postEvent(mAppContext, requestid, adId, originalityId, adUnitId, actionType);
                        editor.remove(key);
                        // Committing after each key persists every removal as soon as its event
                        // has been posted.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /** check 4.SDcard is unmouted or is not writeable **/
            if (!checkExternalStoreReady()) {
                // An unmounted or non-writable external storage state fails with code 110 and
                // clears mServiceLauncher, so the setup block runs again on the next init.
                Log.w(TAG, "SDcard is unmouted or is not writeable!");
                if (this.interstitialHouseAdListener != null) {
                    this.interstitialHouseAdListener.onAdFailed(mActivity, "", 110);
                }
                mServiceLauncher = null;
                return;
            }

            /** check 5.DB file don't exist **/
            if (!checkDatabase()) {
                // An unusable database fails with code 102 and likewise clears mServiceLauncher.
                Log.w(TAG, "DB file don't exist!");
                if (this.interstitialHouseAdListener != null) {
                    this.interstitialHouseAdListener.onAdFailed(mActivity, "", 102);
                }
                mServiceLauncher = null;
                return;
            }

            /** clean the image path*/
            cleanImageCache();
        }//初始化代码块完毕。

        /** check 6.Have network or not 无网注册 否则联网请求**/
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            // This check runs on every init, not just the first: offline registers the receiver
            // once, online calls syncConfig, so each online init starts a new config request.
            if (mBroadcastReceiver == null) {
                registerBoardcastReceiver(mAppContext);
            }
        } else {
            // check 7.current block config
            syncConfig();
        }
    }

    /**
     * check SDcard is unmouted or is not writeable
     *
     * @return true is writeable or false
     */
    private static boolean checkExternalStoreReady() {
        // Only the exact MEDIA_MOUNTED state counts as ready; a read-only mount or any other state
        // returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * check database
     *
     * @return true if the database is usable or false
     */
    private static boolean checkDatabase() {
        // Delegates to DatabaseManager; init treats false as failure code 102.
        return new DatabaseManager().checkDatabase();
    }

    /**
     * check permission
     *
     * @return true if WRITE_EXTERNAL_STORAGE is granted or false
     */
    private static boolean checkPermission(Context context) {
        // Checked before any setup; a false result makes init fail with code 111.
        return ContextUtil.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * 清除Image缓冲数据
     */
    private void cleanImageCache() {
        // Runs once per completed setup block, after the storage and database checks pass.
        ImageCacheManager.getInstance().cleanImageCache();
    }

    /**
     * 显示插屏
     */
    public void show(final Activity activity) {
        Log.v(TAG, "----------InterstitialHouseAdSDK show----------");
        // A null activity fails with code 103 and reports a null activity to the listener.
        if (activity == null) {
            if (interstitialHouseAdListener != null) {
                interstitialHouseAdListener.onAdFailed(null, "", 103);
            }
            return;
        }


        // Offline fails with code 105; getCacheReady would return false anyway, but then no
        // callback would be sent.
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            Log.w(TAG, "getCacheReady network connection failed");
            if (interstitialHouseAdListener != null) {
                interstitialHouseAdListener.onAdFailed(activity, "", 105);
            }
            return;
        }

        // When no ad is ready nothing is shown and no callback fires, so callers should wait for
        // onAdLoaded first.
        if (getCacheReady(activity)) { //判断当前是否有广告可播放。
            // The view is created inside runOnUiThread, which places view work on the UI thread
            // even when show is called from elsewhere.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The cache can still be empty here even though getCacheReady said true; that
                    // case fails with code 106.
                    AdConfigBean adConfigBean = ImageCacheManager.getInstance().getImageCache();
                    if (adConfigBean == null) {
                        if (interstitialHouseAdListener != null) {
                            interstitialHouseAdListener.onAdFailed(activity, "", 106);
                        }
                    } else {
                        if (houseAdInterstitialView != null) {
                            houseAdInterstitialView = null;
                        }
                        houseAdInterstitialView = new HouseAdInterstitialView(activity, adConfigBean,
                                new InterstitialHouseAdShowListener() {
                                    @Override
                                    public void onAdDisplay(AdConfigBean mAdConfigBean) {
                                        // Each show-tracking URL in the ad is reported to the DSP,
                                        // then the POST_ONADSHOW analytics event is posted, and
                                        // only then is the app's onAdShow called.
                                        if (mAdConfigBean.reportDataShowUrl != null && !mAdConfigBean.reportDataShowUrl.isEmpty()) {
                                            for (String url : mAdConfigBean.reportDataShowUrl) {
                                                Log.d(TAG, "onAdDisplay url-->" + url);
                                                HttpHelper.getInstance().reportToDsp(url);
                                            }
                                        }

                                        AnalysisBuilder.getInstance().postEvent(mAppContext, mAdConfigBean.requestId, mAdConfigBean.adId, mAdConfigBean.originalityId,
                                                mAdConfigBean.adUnitId, InterstitialHouseAdConfiguration.POST_ONADSHOW);

                                        if (interstitialHouseAdListener != null) {
                                            interstitialHouseAdListener.onAdShow(activity, "");
                                        }
                                    }

                                    @Override
                                    public void onAdFailed(AdConfigBean mAdConfigBean, int errorcode) {
                                        if (interstitialHouseAdListener != null) {
                                            interstitialHouseAdListener.onAdFailed(activity, "", errorcode);
                                        }
                                    }

                                    @Override
                                    public void onAdDismiss(AdConfigBean mAdConfigBean) {
                                        // Closing posts POST_ONADCLOSE, notifies onAdClose, then
                                        // calls syncConfig so the next ad is fetched and
                                        // downloaded ahead of time.
                                        AnalysisBuilder.getInstance().postEvent(mAppContext, mAdConfigBean.requestId, mAdConfigBean.adId, mAdConfigBean.originalityId,
                                                mAdConfigBean.adUnitId, InterstitialHouseAdConfiguration.POST_ONADCLOSE);

                                        if (interstitialHouseAdListener != null) {
                                            interstitialHouseAdListener.onAdClose(activity, "");
                                        }

                                        /** go on playing ad（预请求） **/
                                        syncConfig();
                                    }

                                    @Override
                                    public void onAdClick(AdConfigBean mAdConfigBean) {
                                        // Same order as display: DSP click URLs first, then
                                        // POST_ONADCLICK analytics, then the app's onAdClick.
                                        if (mAdConfigBean.reportDataClickUrl != null && !mAdConfigBean.reportDataClickUrl.isEmpty()) {
                                            for (String url : mAdConfigBean.reportDataClickUrl) {
                                                Log.d(TAG, "onAdClick url-->" + url);
                                                HttpHelper.getInstance().reportToDsp(url);
                                            }
                                        }

                                        AnalysisBuilder.getInstance().postEvent(mAppContext, mAdConfigBean.requestId, mAdConfigBean.adId, mAdConfigBean.originalityId,
                                                mAdConfigBean.adUnitId, InterstitialHouseAdConfiguration.POST_ONADCLICK);

                                        if (interstitialHouseAdListener != null) {
                                            interstitialHouseAdListener.onAdClick(activity, "");
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * 获取当前是否有广告可播放
     *
     * @return true is has ad to play or false
     */
    public boolean getCacheReady(final Activity activity) {
        Log.v(TAG, "----------InterstitialHouseAdSDK getCacheReady----------");
        boolean isCacheReady = false;
        // mAppContext is null until an init gets past its activity check, so calling this before
        // init returns false.
        if (mAppContext == null) {
            return false;
        }

        // Offline always returns false; otherwise the answer comes only from
        // BlockConfigManager.getCacheReady.
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            Log.w(TAG, "getCacheReady network connection failed");
        } else {
            isCacheReady = BlockConfigManager.getInstance().getCacheReady(mAppContext);
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.v(TAG, "getCacheReady result: " + isCacheReady);
            }
        }

        return isCacheReady;
    }


    /**
     * Sets a static flag that gates most debug logging in the SDK, including before init.
     */
    public void setDebugLog(boolean status) {
        InterstitialHouseAdConfiguration.DEBUG_LOG = status;
    }

    /**
     * 获取配置项
     */
    public synchronized BlockConfigBean getConfig() {
        // Queries the database on the first call and caches the result; a null result is not
        // cached, so the next call queries again.
        if (_BlockConfigBean == null) {
            _BlockConfigBean = AdInfoDB.queryBlockConfigBean(mAppkey);
        }
        return _BlockConfigBean;
    }

    /**
     * 调用数据层，同步配置
     */
    private void syncConfig() {
        // On failure the listener gets code 101; when the config request finishes, a
        // POST_CONFIG_FINISHED event with empty ids is posted and downloadAd starts; start and
        // success do nothing.
        InterstitialHouseAdRequestStateListener requestStateListener = new InterstitialHouseAdRequestStateListener() {

            @Override
            public void onRequestStart() {
                // do nothing
            }

            @Override
            public void onRequestFailed(int errorCode) {
                if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                    Log.v(TAG, "config request failed");
                }
                /** data config request failed **/
                if (interstitialHouseAdListener != null) {
                    interstitialHouseAdListener.onAdFailed(mActivity, "", 101);
                }
            }

            @Override
            public void onConfigRequestFinished(String appkey) {
                /** config info request finished **/
                if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                    Log.v(TAG, "onConfigRequestFinished: " + appkey);
                }
                AnalysisBuilder.getInstance().postEvent(mAppContext, "", "", "", "", InterstitialHouseAdConfiguration.POST_CONFIG_FINISHED);
                // 去下载文件
                downloadAd();
            }

            @Override
            public void onRequestSuccess() {

            }
        };
        // Runs with whatever appkey and blockId the last successful init stored.
        BlockConfigManager.getInstance().syncConfig(mAppContext, mAppkey, mBlockId, requestStateListener);
    }

    /**
     * 调用数据层，下载广告
     */
    private void downloadAd() {
        // Downloads images for the ad list held in the static BlockConfigManager.adConfigBeanList,
        // which is where the config sync flow leaves its ad list.
        ImageCacheManager.getInstance().downloadImage(mAppkey, mAppContext, BlockConfigManager.adConfigBeanList,
                new InterstitialHouseAdImageListener() {

                    @Override
                    public void onDownloadStart() {
                        // do nothing
                    }

                    @Override
                    public void onDownloadSuccess() {
                        /** prepare ad **/
                        if (interstitialHouseAdListener != null) {
                            // Success means an ad can be shown; this is the point at which an app
                            // should call show.
                            interstitialHouseAdListener.onAdLoaded(mActivity, "");
                        }
                    }

                    @Override
                    public void onDownloadFailed(int errorcode) {
                        /** network error 104 **/
                        if (interstitialHouseAdListener != null) {
                            // The download's own errorcode is discarded, and every download
                            // failure reaches the app as 104.
                            interstitialHouseAdListener.onAdFailed(mActivity, "", 104);
                        }
                    }
                });
    }

    /**
     * 注册广播
     *
     * @param context
     */
    private void registerBoardcastReceiver(Context context) {
        Log.v(TAG, "registerBoardcastReceiver");

        // Guard repeated here so direct calls cannot register a second receiver.
        if (mBroadcastReceiver == null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();

                        // Null or empty actions are only logged; of the non-empty ones, only
                        // connectivity changes are passed on.
                        if (action != null && !"".equals(action)) {
                            //网络状态变化
                            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                onMessageReceived(context, action);
                            }
                        } else {
                            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                                Log.w(TAG, "intent failed");
                            }
                        }
                    }
                }
            };

            // action
            IntentFilter mIntentFilter = new IntentFilter();
            // The filter carries only CONNECTIVITY_ACTION, so onReceive sees just network state
            // changes.
            mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // registe
            context.registerReceiver(receiver, mIntentFilter);
            // save
            mBroadcastReceiver = receiver;
        }
    }

    /**
     * 广播处理
     */
    private void onMessageReceived(Context context, String action) {
        // Each connectivity change re-checks the state: if connected and the database has no
        // config for mAppkey, a full sync runs; if connected and a config exists, it syncs when
        // the static ad list is null and otherwise only downloads; when offline, nothing happens.
        if (action == null || context == null) {
            if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
                Log.w(TAG, "onMessageReceived params error!!!");
            }
            return;
        }
        // connectivity status change
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Each connectivity broadcast is logged at error level, regardless of DEBUG_LOG.
            Log.e(TAG, "Boardcast Receiver!");
            /** connected to network **/
            if (ContextUtil.isNetworkConnected(context) &&
                    !AdInfoDB.queryBlockConfigIsExist(mAppkey)) {
                /** 网络变化，配置表里还未生成 **/
                Log.v(TAG, "Have network, database no config, syncConfig");
                // No stored config yet, so the config request must run before anything can be
                // downloaded.
                syncConfig();
            } else if (ContextUtil.isNetworkConnected(context) &&
                    ContextUtil.isNetworkConnected(context)) {
                // 检查内存中是否已有广告位列表
                if (BlockConfigManager.adConfigBeanList == null) {
                    /** 数据库有配置，内存中没有广告位列表 **/
                    Log.v(TAG, "Have network, database have config, memory no config，syncConfig");
                    // A config exists in the database but the in-memory ad list is missing, and
                    // downloadAd needs that list, so the config is synced again.
                    syncConfig();
                } else {
                    /** 数据库有配置，内存中也有广告位列表 **/
                    Log.v(TAG, "Have network, database have config, memory have config，download");
                    // Config and ad list are both available, so only the images are fetched.
                    downloadAd();
                }
            }
        }
    }
}
