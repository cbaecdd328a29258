/*
 * Shows a full-screen splash ad from the SplashAD library in an overlay window over the calling
 * activity, and passes its lifecycle on to the aggregation listener and to analytics. preload only
 * records the app key, the block ids and the listener, then sets the status code; no ad is
 * requested there. On the UI thread, show reads the screen size, builds the overlay, posts two
 * report events and hands the inner container to a new SplashAD. SplashAD's callbacks post further
 * reports, remove the overlay on dismissal or failure, and notify the listener.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class GDTSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAd_GDTSplash";

    /**
     * Returned by getStatusCode. It is 0 until preload runs, then preload sets it to 2, and
     * nothing else in this class changes it.
     */
    private int statusCode = 0;

    /**
     * preload replaces each id only with a non-empty argument, so a later call with an empty id
     * keeps the earlier value for show and the callbacks.
     */
    private String mAppkey;

    private String mBlockId = "";

    private String mOurBlockId = "";

    /**
     * A null listener passed to preload leaves the previous one in place, and every callback
     * checks it for null before use.
     */
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    /**
     * Application context used for every report event; show relies on preload having set it.
     */
    private Context mContext;
    
    /**
     * Full-screen root that initView adds through the window manager and removeView takes back
     * out.
     */
    private RelativeLayout mRelativeLayout;

    private WindowManager mWindowManager;
    
    /**
     * Screen size in pixels, read again by initWindowManager on each show and used by initView to
     * size the ad container.
     */
    private int height;
    private int width;

    /**
     * Container the ad is drawn into. initView sets it to null when the overlay cannot be added,
     * which is how show detects that failure through getView.
     */
    private RelativeLayout mImageLayout;

    @Override
    public void preload(Activity activity, String platformKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener interfaceEvent) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_Splash preload");
        }

        // Only the first activity's context is kept; later preloads do not replace it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(platformKey)) {
            mAppkey = platformKey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (interfaceEvent != null) {
            mInterstitialAggregationAdEventListener = interfaceEvent;
        }

        // No ad is requested here, because SplashAD in show both loads and displays it, so this
        // value is set as soon as the parameters are stored.
        statusCode = 2;
    }

    /**
     * Does nothing, and calls no listener, when activity is null. The ad uses the ids stored by
     * preload; the ourBlockId argument here only reaches the debug log, and blockId is not read.
     */
    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_Splash preload: " + mAppkey + " " + mBlockId + " " + ourBlockId);
        }

        if (activity != null) {
            // Building views and adding a window must happen on the UI thread, so show can be
            // called from any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order matters: initView sizes the container from the width and height that
                    // initWindowManager has just read, and adds the overlay through the window
                    // manager it stored.
                    initWindowManager(activity);
                    initView(activity);
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                    "33",
                                    "4.9.542",
                                    "GDT",
                                    "3"));
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                    "16",
                                    "4.9.542",
                                    "GDT",
                                    "3"));
                    if (getView() == null) {
                        // The overlay window could not be added, so nothing would show.
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                        }
                        return;
                    }
                    // SplashAD receives only the inner container, together with the stored app key
                    // and block id; the transparent root stays owned by this class.
                    new SplashAD(activity, getView(), mAppkey, mBlockId, new SplashADListener() {
                        @Override
                        public void onADDismissed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onADDismissed");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                            "37",
                                            "4.9.542",
                                            "GDT",
                                            "3"));
                            // The overlay is removed before the listener hears of the close, so
                            // the activity is already uncovered when onAdClose runs.
                            removeView();
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onNoAD(int errorCode) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onNoAD: " + errorCode);
                            }
                            // A failed load also removes the overlay but, unlike dismissal, posts
                            // no report event.
                            removeView();
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onADPresent() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onADPresent");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                            "35",
                                            "4.9.542",
                                            "GDT",
                                            "3"));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "GDT");
                            }
                        }

                        @Override
                        public void onADClicked() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onADClicked");
                            }
                            // A click is only reported; this class gives the aggregation listener
                            // no click callback.
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                            "36",
                                            "4.9.542",
                                            "GDT",
                                            "3"));
                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onADTick: " + millisUntilFinished);
                            }

                        }
                    }, 3000);
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // Same value for every block id, since the argument is ignored.
        return statusCode;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }
    
    /**
     * Stores the activity's window manager and the display size in pixels. initView needs both, so
     * this must run first.
     */
    private void initWindowManager(Activity activity){
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
    }
    
    private void initView(Activity activity) {
        //最底层的节点
        mRelativeLayout = new RelativeLayout(activity);
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(View.FOCUS_DOWN);//获取焦点
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.setVisibility(View.VISIBLE);
        // 添加显示文字、图片的容器
        mImageLayout = new RelativeLayout(activity);
        mImageLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Height is the screen height scaled by 1080/1280 and truncated to an int, while width is
        // the full screen. For a 1920-pixel-high screen, 1080 × 1920 / 1280 = 1620, which leaves
        // 300 pixels of the transparent root uncovered.
        params.height = (int) (1080.0F * height / 1280.0F);
        params.width = width;
        params.addRule(RelativeLayout.ABOVE);
        mImageLayout.setLayoutParams(params);
        mRelativeLayout.addView(mImageLayout, params);

        // If addView throws, the error is printed and the container dropped, so show reports a
        // failure instead of loading the ad.
        try {
            // The window fills the screen in a translucent pixel format. Because both layouts are
            // transparent, anything outside the ad container shows the activity beneath.
            // TYPE_APPLICATION keeps it an ordinary app window.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.gravity = Gravity.CENTER;
            mWindowManager.addView(mRelativeLayout, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            mImageLayout = null;
        }
    }
    
    private ViewGroup getView(){
        return mImageLayout;
    }
    
    /**
     * Does nothing before initView has run. Otherwise it removes the root at once and prints,
     * rather than throws, any error, such as when the root was never attached because addView
     * failed. The window manager is set whenever the root is, since initWindowManager runs before
     * initView.
     */
    private void removeView(){
        if(mRelativeLayout != null){
            try{
                mWindowManager.removeViewImmediate(mRelativeLayout);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
