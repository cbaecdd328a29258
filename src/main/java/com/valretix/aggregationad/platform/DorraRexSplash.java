/*
 * Wraps the Dorrarex splash SDK as a BaseSplashPlatform. preload only stores the keys, block ids
 * and listener and marks the adapter ready. show, on the UI thread, posts two reports, starts the
 * SDK with the stored key and secret, and plays the splash. The anonymous SplashADEventListener
 * turns the SDK's show, click, close and failure callbacks into reports and listener calls, always
 * using the stored mOurBlockId rather than show's arguments. preload must therefore run first, or
 * show starts the SDK with null credentials. The window helpers at the end build and remove a
 * full-screen translucent layer sized from the display metrics.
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

import com.dorrarex.SDK.AD_PlayError;
import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.SplashADEventListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.util.Map;

/**
 * Splash adapter for Dorrarex. Nothing is fetched in preload; the SDK is started and the splash
 * is requested only in show.
 */
public class DorraRexSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAd_DorrarexSplash";
    /**
     * Both stay null until a preload supplies non-empty values; show passes them straight to
     * startWithAppID.
     */
    private String mAppkey, mAppSecret;
    private Context mContext;
    /**
     * Set to 2 by preload and never changed afterwards, so after any preload the adapter reports
     * ready, whether or not a splash can be served.
     */
    private int statusCode = 0;
    private String mBlockId = "";
    /**
     * Both start as empty strings, so reports and listener calls made before a preload carry an
     * empty block id rather than null.
     */
    private String mOurBlockId = "";

    /**
     * Screen size in pixels, filled by initWindowManager and used by initView to size the image
     * layer.
     */
    private int height;
    private int width;
    private WindowManager mWindowManager;
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mImageLayout;

    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String pOurBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Dorrarex_Splash preload: " + appKey + "   " + blockId);
        }

        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // Each value is replaced only when non-empty, so a later preload with blanks keeps the
        // earlier key, secret or ids.
        if (!TextUtils.isEmpty(appKey)) {
            this.mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(appSecret)) {
            this.mAppSecret = appSecret;
        }
        if (!TextUtils.isEmpty(blockId)) {
            this.mBlockId = blockId;
        }

        if (!TextUtils.isEmpty(pOurBlockId)) {
            this.mOurBlockId = pOurBlockId;
        }

        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }

        // 2: ready
        this.statusCode = 2;
    }

    @Override
    public void show(final Activity activity, String blockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Dorrarex_Splash show: " + mAppkey + " " + mBlockId + " " + pOurBlockId);
        }

        // With a null activity, show does nothing at all: it posts no report and calls no
        // listener.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "33", "2.3.0", "DorraRex", "3"));
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "2.3.0", "DorraRex", "3"));

                    // The SDK is started on every show, just before the splash is requested, with
                    // whatever credentials the last preload stored.
                    Dorrarex dorrarex = Dorrarex.sharedInstance();
                    dorrarex.startWithAppID(activity, mAppkey, mAppSecret);
                    dorrarex.playSplashAD(activity, new SplashADEventListener() {
                        @Override
                        public void dorrarexSplashADFinished(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "dorrarexSplashADFinished");
                            }
                        }

                        @Override
                        public void dorrarexSplashADClosed(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "dorrarexSplashADClosed");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "37", "2.3.0", "DorraRex", "3"));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void dorrarexSplashADDidShow(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "dorrarexSplashADDidShow");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "35", "2.3.0", "DorraRex", "3"));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "DorraRex");
                            }
                        }

                        @Override
                        public void dorrarexSplashADSkip(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "dorrarexSplashADSkip");
                            }
                        }

                        @Override
                        public void dorrarexSplashADAction(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "dorrarexSplashADAction");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "36", "2.3.0", "DorraRex", "3"));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void dorrarexSplashADShowFail(AD_PlayError playError) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "dorrarexSplashADShowFail: " + playError.getErrorCode() + "   " + playError.getDesc());
                            }

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getStatusCode(String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "getStatusCode: " + pOurBlockId);
        }
        return statusCode;
    }

    /**
     * The lifecycle hooks are empty, so the splash gets no pause, resume or destroy signal from
     * this adapter.
     */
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
     * 初始化衔接类window布局相关参数
     *
     * @param context
     */
    private void initWindowManager(Activity context) {
        // 获取WindowManager
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Reads the default display's size so initView can size its layers. initWindowManager must
        // run before initView, because initView uses height, width and mWindowManager.
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        this.height = metrics.heightPixels;
        width = metrics.widthPixels;

    }

    private void initView(Activity context) {
        // Outer full-window container, kept in a field so removeView can detach it later. It takes
        // focus so it receives key input while attached.
        mRelativeLayout = new RelativeLayout(context);
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(View.FOCUS_DOWN);

        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);

        mRelativeLayout.setVisibility(View.VISIBLE);

        mImageLayout = new RelativeLayout(context);
        mImageLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The height scales the screen height by 1080/1280. On a 1920-pixel-high screen that gives
        // 1080 × 1920 / 1280 = 1620 pixels, while the width takes the full screen width.
        layoutParams.height = (int) (1080.0F * height / 1280.0F);
        layoutParams.width = width;
        layoutParams.addRule(RelativeLayout.ABOVE);
        mImageLayout.setLayoutParams(layoutParams);

        mRelativeLayout.addView(mImageLayout, layoutParams);

        // 创建WindowManager.LayoutParams
        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // The flags let the overlay receive notice of touches outside it and hide the status bar.
        // The translucent format lets the activity show through the transparent layouts.
        windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        windowParams.format = PixelFormat.TRANSLUCENT;

        // An application-level window, placed above this activity's content, centred and sized to
        // match the parent.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.gravity = Gravity.CENTER;

        // If the window manager rejects the view, the error is only printed and the overlay is not
        // shown.
        try {
            mWindowManager.addView(mRelativeLayout, windowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ViewGroup getView() {
        return mImageLayout;
    }

    /**
     * 移除衔接布局
     */
    private void removeView() {
        if (mRelativeLayout != null) {
            try {
                // Errors such as the view not being attached are printed rather than thrown, so a
                // second removal does not crash.
                mWindowManager.removeViewImmediate(mRelativeLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
