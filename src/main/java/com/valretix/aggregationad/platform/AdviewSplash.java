/*
 * Shows a splash ad in a window of its own laid over the activity. preload only records the
 * context, app key, block id and listener and sets status 2. show runs on the UI thread: it
 * measures the screen, builds a transparent full-screen container, adds it to the window manager
 * and hands the container's inner layout to the SDK's AdSpreadBIDView. That inner layout is as
 * wide as the screen and covers part of its height. The SDK view's listener posts analytics and
 * forwards show, failure and close to the app listener, and each failure and close callback
 * removes the overlay window before telling that listener.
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

import com.kuaiyou.adbid.AdSpreadBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class AdviewSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAd_AdviewSplash";
    /**
     * Written only by preload, so getStatusCode returns 0 before it and 2 after.
     */
    private int statusCode = 0;
    /**
     * Screen size in pixels, measured by initWindowManager on every show and read by initView.
     */
    private int width;
    private int height;
    /**
     * Last non-empty app key from preload; the splash view is built with it.
     */
    private String mAppkey;
    private String mOurBlockId = "";
    private WindowManager mWindowManager;
    /**
     * Root view added to the window manager; removeView takes it out again.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Inner layout the SDK draws into. It is set to null when the window cannot be added, which is
     * how show detects that failure.
     */
    private RelativeLayout mImageLayout;
    /**
     * Replaced with a new view each time show gets past the container check.
     */
    private AdSpreadBIDView mAdSpreadBIDView;
    private Context mContext;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String requestId, String ourBlockId, InterstitialAggregationAdEventListener listener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Adview_Splash preload: " + appKey + " " + ourBlockId);
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (null != listener) {
            mInterstitialAggregationAdEventListener = listener;
        }
        // Status becomes 2 on every preload, before any ad has been fetched.
        statusCode = 2;
    }

    @Override
    public void show(final Activity activity, String requestId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Adview_Splash show: " + ourBlockId);
        }
        // With a null activity, show does nothing, not even a failure callback.
        if (null != activity) {
            // Views are built and the window added on the UI thread, as Android requires for view
            // and window changes.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Must run before initView, which reads the window manager and the measured
                    // width and height.
                    initWindowManager(activity);
                    initView(activity);
                    // Events "33" and "16" are posted before the container is checked, so they are
                    // sent even when the window could not be added.
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "33", "3.4.2", "Adview", "3"));
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "3.4.2", "Adview", "3"));

                    if (getView() == null) {
                        // The overlay window could not be added, so nothing would show.
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                        }
                        return;
                    }
                    // The SDK receives the inner layout to render into, together with the app key
                    // stored by preload.
                    mAdSpreadBIDView = new AdSpreadBIDView(activity, mAppkey, getView());
                    mAdSpreadBIDView.setSpreadNotifyType(1);
                    mAdSpreadBIDView.setOnAdSpreadListener(new OnAdViewListener() {
                        @Override
                        public void onAdClicked(View view) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClicked");
                            }
                            // A click is only reported as event "36"; the app listener is not
                            // called.
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "36", "3.4.2", "Adview", "3"));

                        }

                        @Override
                        public void onAdDisplayed(View view) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdDisplayed");
                            }
                            // Display posts "35" only; the app listener learns of the show from
                            // onAdRecieved below.
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "35", "3.4.2", "Adview", "3"));

                        }

                        @Override
                        public void onAdRecieved(View view) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdRecieved");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "34", "3.4.2", "Adview", "3"));
                            if (null != mInterstitialAggregationAdEventListener) {
                                // Reception, not display, is what the app listener sees as
                                // onAdShow.
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Adview");
                            }
                        }

                        @Override
                        public void onAdRecieveFailed(View view, String msg) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdRecieveFailed: " + msg);
                            }
                            // The overlay is removed before the listener hears of the failure, and
                            // no analytics event is posted.
                            removeView();
                            if (null != mInterstitialAggregationAdEventListener) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClosedAd(View view) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClosedAd");
                            }
                            // onAdClosedAd, onAdSpreadPrepareClosed and onAdClosedByUser all post
                            // "37", remove the overlay and call onAdClose. If more than one fires,
                            // the listener gets onAdClose again, and the repeated removal throws
                            // inside removeView, where it is caught.
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "37", "3.4.2", "Adview", "3"));
                            removeView();
                            if (null != mInterstitialAggregationAdEventListener) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }

                        }

                        @Override
                        public void onAdSpreadPrepareClosed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdSpreadPrepareClosed");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "37", "3.4.2", "Adview", "3"));
                            removeView();
                            if (null != mInterstitialAggregationAdEventListener) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClosedByUser() {

                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClosedByUser");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "37", "3.4.2", "Adview", "3"));
                            removeView();
                            if (null != mInterstitialAggregationAdEventListener) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdNotifyCustomCallback(ViewGroup view, int type, int customValue) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdNotifyCustomCallback");
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "getStatusCode: " + statusCode);
        }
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

    private void initWindowManager(Activity activity) {
        // Taken from the activity and kept for addView in initView and removeViewImmediate in
        // removeView.
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    private void initView(Activity activity) {
        mRelativeLayout = new RelativeLayout(activity);
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(RelativeLayout.FOCUS_DOWN);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.setVisibility(View.VISIBLE);

        mImageLayout = new RelativeLayout(activity);
        mImageLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is scaled by 1080/1280 = 0.84375 in float and then truncated: a 1920 px screen
        // gives 1620 px, and a 2340 px screen gives 1974 px (from 1974.375).
        layoutParams.height = (int) (height * (1080 / 1280.0f));

        // Width matches the full screen width measured above.
        layoutParams.width = width;
        layoutParams.addRule(RelativeLayout.ABOVE);
        mImageLayout.setLayoutParams(layoutParams);
        // The same params object is applied to the inner layout and passed to addView.
        mRelativeLayout.addView(mImageLayout, layoutParams);

        try {
            // The overlay window fills the screen, is translucent and hides the status bar. If
            // adding it fails, the error is printed and the container dropped, so show reports a
            // failure instead of loading the ad.
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            windowParams.format = PixelFormat.TRANSLUCENT;
            // TYPE_APPLICATION is an ordinary app window type, so adding it needs no system
            // overlay permission.
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            windowParams.gravity = Gravity.CENTER;
            mWindowManager.addView(mRelativeLayout, windowParams);
        } catch (Exception e) {
            e.printStackTrace();
            // Nulling the inner layout is the signal getView reports back to show.
            mImageLayout = null;
        }
    }

    private RelativeLayout getView() {
        return mImageLayout;
    }

    /**
     * Returns silently before show has built a container. Otherwise it removes the container
     * synchronously and prints rather than throws an error such as the window already being gone.
     * The fields stay set, so a later call tries the removal again.
     */
    private void removeView() {
        if (null != mRelativeLayout) {
            try {
                mWindowManager.removeViewImmediate(mRelativeLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
