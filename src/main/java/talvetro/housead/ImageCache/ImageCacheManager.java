/*
 * Downloads and caches interstitial ad images, trying candidate ad configs one at a time until one
 * image is ready. downloadImage checks its inputs, copies the candidates into mList and posts
 * DOWNLOAD_NEXTONE to a main-thread handler. Each message takes the head of the queue into
 * mAdConfigBean and passes it to download. A failed candidate posts the next message, while a
 * success reports to the caller and ends the chain, leaving mAdConfigBean as the ad that
 * getImageCache returns. Icon and border images are fetched alongside, reused files get their
 * last-use time refreshed in AdInfoDB, and cleanImageCache deletes files whose record is older
 * than LIFE_CYCLE.
 */
package talvetro.housead.ImageCache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import talvetro.housead.AnalysisBuilder;
import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.bean.AdConfigBean;
import talvetro.housead.bean.LifeCycleBean;
import talvetro.housead.database.AdInfoDB;
import talvetro.housead.listener.InterstitialHouseAdImageListener;
import talvetro.housead.utility.AdUtil;
import talvetro.housead.utility.ContextUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ImageCacheManager {

    private static final String TAG = "InterstitialHouseAd_ImageCacheManager";
    
    /**
     * Created lazily by getInstance and shared by every caller, so the queue, listener and current
     * candidate are global to the process.
     */
    private static ImageCacheManager sInstance;
    
    private Handler mHandler;
    /**
     * Message code that asks the handler to take the next candidate off mList.
     */
    private final int DOWNLOAD_NEXTONE = 1;
    
    /**
     * Candidates not yet tried, in the caller's order; drained from the front and replaced on each
     * downloadImage call.
     */
    private LinkedList<AdConfigBean> mList;
    private InterstitialHouseAdImageListener mInterstitialHouseAdImageListener;
    /**
     * Candidate now being tried, or after a success the one whose image is ready; set to null when
     * a candidate fails.
     */
    private AdConfigBean mAdConfigBean;
    private Context mContext;
    
    private ImageCacheManager(){
        mList = new LinkedList<AdConfigBean>();
    }
    
    public static synchronized ImageCacheManager  getInstance(){
        if(sInstance == null){
            sInstance = new ImageCacheManager();
        }
        return sInstance;
    }
    
    /**
     * Creates the main-looper handler once and reuses it afterwards, so all queue steps run on the
     * main thread one after another.
     */
    private void handler(){
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    switch (msg.what) {
                        case DOWNLOAD_NEXTONE:
                            Log.v(TAG, "DOWNLOAD_NEXTONE: "+mList.size());
                            // An empty queue ends the round here without a callback; the caller
                            // has already been told of the failure by the last candidate's
                            // listener.
                            if(mList.size() > 0){
                                mAdConfigBean = mList.getFirst();
                                mList.removeFirst();
                                download(mAdConfigBean);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }
    
    /**
     * Starts a new download round. It reports 109 for an empty key, 103 for a null context and 114
     * for a null or empty list, each time leaving the queue and stored listener untouched.
     */
    public void downloadImage(String ourAppKey, Context context, List<AdConfigBean> list, InterstitialHouseAdImageListener interstitialHouseAdImageListener){
        if(TextUtils.isEmpty(ourAppKey)){
            if(interstitialHouseAdImageListener != null){
                interstitialHouseAdImageListener.onDownloadFailed(109);
            }
            return;
        }
    
        if(context == null){
            if(interstitialHouseAdImageListener != null){
                interstitialHouseAdImageListener.onDownloadFailed(103);
            }
            return;
        }
        
        if(list == null || list.size() < 1){
            if(interstitialHouseAdImageListener != null){
                interstitialHouseAdImageListener.onDownloadFailed(114);
            }
            return;
        }
        
        mInterstitialHouseAdImageListener = interstitialHouseAdImageListener;
        handler();
        
        mContext = context;
        // Pending candidates from an earlier round are dropped, so a new call replaces rather than
        // adds to them: a round with A, B, C still waiting on C will, after a call with D, E, go
        // on with D and then E.
        if(mList.size() > 0){
            mList.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i));
        }
        // Handled through the main looper, so the first candidate starts only after this method
        // has returned.
        Message msg = new Message();
        msg.what = DOWNLOAD_NEXTONE;
        mHandler.sendMessage(msg);
    }
    
    
    /**
     * Wraps the caller's listener so each candidate's result drives the queue: success posts
     * POST_CACHE_READY and notifies the caller, failure moves on to the next candidate.
     */
    private void download(AdConfigBean adConfigBean){
        downlaodImage(adConfigBean, new InterstitialHouseAdImageListener() {

            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess() {
                AnalysisBuilder.getInstance().postEvent(mContext,mAdConfigBean.requestId,mAdConfigBean.adId,mAdConfigBean.originalityId,mAdConfigBean.adUnitId,InterstitialHouseAdConfiguration.POST_CACHE_READY);
                if(mInterstitialHouseAdImageListener != null){
                    mInterstitialHouseAdImageListener.onDownloadSuccess();
                }
            }

            @Override
            public void onDownloadFailed(int errorcode) {
                // The caller hears of a failure only once the queue is empty, with the last
                // candidate's error code; earlier failures stay silent. With two candidates that
                // both fail, onDownloadFailed fires once, with the second one's code.
                if(mList.size() < 1){
                    Log.w(TAG, "This time has no product can be used.");
                    if(mInterstitialHouseAdImageListener != null){
                        mInterstitialHouseAdImageListener.onDownloadFailed(errorcode);
                    }
                    mAdConfigBean = null;
                }
                mAdConfigBean = null;
                // Posted even when the queue is empty, in which case the handler finds nothing and
                // the round ends.
                Message msg = new Message();
                msg.what = DOWNLOAD_NEXTONE;
                mHandler.sendMessage(msg);
            }
        });
    }
    
    private void downlaodImage(AdConfigBean adConfigBean, InterstitialHouseAdImageListener interstitialHouseAdImageListener){
        if(TextUtils.isEmpty(adConfigBean.imgUrl)){
            if(interstitialHouseAdImageListener != null){
                interstitialHouseAdImageListener.onDownloadFailed(113);
            }
            return;
        }
        
        //check downoad type
        if(!TextUtils.isEmpty(adConfigBean.jumpType)){
            // For jump types "0" and "7", an ad whose package is already installed is usable only
            // with a deep link; without one it fails with 112 and the next candidate is tried.
            if("0".equals(adConfigBean.jumpType) || "7".equals(adConfigBean.jumpType)){
                if(ContextUtil.isApplicationInstalled(mContext, adConfigBean.packageName)) { //is Install?
                    if(TextUtils.isEmpty(adConfigBean.deepLink)){ // have not deeplink
                        if(interstitialHouseAdImageListener != null){
                            interstitialHouseAdImageListener.onDownloadFailed(112);
                        }
                        return;
                    }
                }
            }
        }
    
        final String fileName;
        // If no file name can be derived, the method returns without calling the listener, so no
        // further candidate is tried in this round.
        try {
            fileName = AdUtil.getFileAllNameByUrl(adConfigBean.imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // The request event is posted before the cache check, so it counts cache hits as well as
        // real downloads.
        AnalysisBuilder.getInstance().postEvent(mContext,adConfigBean.requestId,adConfigBean.adId,adConfigBean.originalityId,adConfigBean.adUnitId,InterstitialHouseAdConfiguration.POST_REQUEST_AD);
        // These fetches have no listener, so their outcome never decides whether this candidate
        // succeeds.
        downloadIcon(adConfigBean);
        downloadBorder(adConfigBean);
        
        // A cached image is a success at once; its record gets the current time, so
        // cleanImageCache measures age from the last use rather than the first download.
        if(AdUtil.getImageFileIsExist(fileName)){

            LifeCycleBean lifeCycleBean = new LifeCycleBean();
            lifeCycleBean.imageName = fileName;
            lifeCycleBean.timeStamp = String.valueOf(System.currentTimeMillis());
            AdInfoDB.insertOrUpdateLifeCycle(lifeCycleBean);

            if(interstitialHouseAdImageListener != null){
                interstitialHouseAdImageListener.onDownloadSuccess();
            }
        }else{
            // The download manager then reports to the wrapping listener from download, which
            // moves the queue on.
            ImageDownloadManager.getInstance().download(adConfigBean.imgUrl, fileName, interstitialHouseAdImageListener);
        }
    }
    
    /**
     * Fetches the ad's icon, if it has one, without a listener; an icon already on disk only has
     * its timestamp refreshed.
     */
    private void downloadIcon(AdConfigBean adConfigBean){
        if(!TextUtils.isEmpty(adConfigBean.iconUrl)){
            String iconName;
            try {
                iconName = AdUtil.getFileAllNameByUrl(adConfigBean.iconUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if(AdUtil.getImageFileIsExist(iconName)){
                LifeCycleBean lifeCycleBean = new LifeCycleBean();
                lifeCycleBean.imageName = iconName;
                lifeCycleBean.timeStamp = String.valueOf(System.currentTimeMillis());
                AdInfoDB.insertOrUpdateLifeCycle(lifeCycleBean);
            }else{
                if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                    Log.v(TAG, "icon download url: "+adConfigBean.iconUrl);
                }
                ImageDownloadManager.getInstance().download(adConfigBean.iconUrl, iconName, null);
            }
        }
    }
    
    private void downloadBorder(AdConfigBean adConfigBean){
        // Only border values starting with "http" are downloaded; other non-empty values are left
        // alone.
        if(!TextUtils.isEmpty(adConfigBean.border) && adConfigBean.border.startsWith("http")){
            if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                Log.v(TAG, "border download url: "+adConfigBean.border);
            }
            String borderName;
            try {
                borderName = AdUtil.getFileAllNameByUrl(adConfigBean.border);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if(AdUtil.getImageFileIsExist(borderName)){
                LifeCycleBean lifeCycleBean = new LifeCycleBean();
                lifeCycleBean.imageName = borderName;
                lifeCycleBean.timeStamp = String.valueOf(System.currentTimeMillis());
                AdInfoDB.insertOrUpdateLifeCycle(lifeCycleBean);
            }else{
                ImageDownloadManager.getInstance().download(adConfigBean.border, borderName, null);
            }
        }
    }
    
    
    
    
    /**
     * When the picture directory is missing it is created and nothing is deleted. Otherwise each
     * record older than LIFE_CYCLE milliseconds loses its file and its row, and a record whose
     * file is already gone loses only its row.
     */
    public void cleanImageCache(){
        File pictureDir = new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH);
        if(!pictureDir.exists()){
            pictureDir.mkdirs();
        }else{
            List<LifeCycleBean> list = AdInfoDB.queryAllLifeCycle();
            if(list != null && list.size() > 0){
                for(LifeCycleBean lifeCycleBean : list){
                    try {
                        // A timestamp that does not parse throws here; the catch keeps that record
                        // and the loop goes on with the rest.
                        long time = Long.valueOf(lifeCycleBean.timeStamp);
                        // Example: a record stamped 1000 is expired when the clock reads 1000 +
                        // LIFE_CYCLE + 1 but kept at exactly 1000 + LIFE_CYCLE.
                        if((System.currentTimeMillis() - time) > InterstitialHouseAdConfiguration.LIFE_CYCLE){
                            File file = new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH+lifeCycleBean.imageName);
                            if(file.exists()){
                                file.delete();
                                AdInfoDB.deleteLifeCycle(lifeCycleBean.imageName);
                            }else{
                                AdInfoDB.deleteLifeCycle(lifeCycleBean.imageName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                    Log.v(TAG, "clean file but no record");
                }
            }
        }
    }
    
    /**
     * After a success this is the ad whose image is ready; during a round it is the candidate
     * being tried, and after a failed candidate it is null until the next one starts.
     */
    public AdConfigBean getImageCache(){
        if(mAdConfigBean != null){
            return mAdConfigBean;
        }
        return null;
    }
}
