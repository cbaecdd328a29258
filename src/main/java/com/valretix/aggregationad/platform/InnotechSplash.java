/*
 * Shows a Lorrilio splash ad inside a layout that replaces the activity's content view. preload
 * only stores the keys, the block ids and the listener, sets statusCode to 2 and initializes
 * LorrilioController; it requests no ad. show then runs on the UI thread: it reads the screen
 * size, builds a transparent full-screen RelativeLayout holding an asset image, posts two report
 * events and hands that layout to a new LorrilioSplashView. The SDK callbacks post more report
 * events and call the aggregation listener. On no-ad, load failure or close they first detach the
 * layout from its parent. show and its callbacks read mContext, mBlockId, mOurBlockId and the
 * listener, which only preload sets.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.io.InputStream;

import org.lorrilio.adcore.ads.LorrilioController;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioSplashView;

/**
 * Splash placement on the Lorrilio SDK. It builds a full-screen layout over the activity, passes
 * that layout to LorrilioSplashView as the ad container, and forwards the SDK callbacks to the
 * aggregation listener.
 */
public class InnotechSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAd_InnotechSplash";
    /**
     * Application context from the first preload's activity; later preloads keep it. getResource
     * and every report event use it.
     */
    private Context mContext;
    /**
     * Value returned by getStatusCode: 0 until preload sets it to 2. No callback in show changes
     * it, so it stays 2 after the ad fails or closes.
     */
    private int statusCode = 0;
    /**
     * Set by preload from a non-empty appkey and only read by the debug log in show.
     */
    private String mAppkey;
    /**
     * Lorrilio block id given to LorrilioSplashView. It holds the last non-empty codeid passed to
     * preload, or the empty string before that.
     */
    private String mBlockId = "";
    /**
     * Our block id, sent with every report event and listener call. It is set only in preload; the
     * ourBlockId argument of show is logged but never stored here.
     */
    private String mOurBlockId = "";
    /**
     * Kept across calls: passing null to preload leaves the previous listener in place, and every
     * callback checks it for null before use.
     */
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Filled by initWindowManager on each show, together with height and width.
     */
    private WindowManager mWindowManager;
    /**
     * Container that initView creates anew on each show. It becomes the activity's content view,
     * and removeView detaches it. A later show overwrites the reference, so removeView then only
     * reaches the newest layout.
     */
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mImageLayout;
    private int height;
    private int width;

    /**
     * Stores only non-empty or non-null arguments, so a later call with blanks keeps the earlier
     * values; secretkey is not used. statusCode reads 2 as soon as this returns, even though no ad
     * has been requested.
     */
    @Override
    public void preload(Activity activity, String appkey, String codeid, String secretkey, String ourBlockid, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) Log.i(TAG, "Innotech_Splash preload");
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(codeid)) {
            mBlockId = codeid;
        }
        if (!TextUtils.isEmpty(ourBlockid)) {
            mOurBlockId = ourBlockid;
        }
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }
        statusCode = 2;
        // The SDK is initialized on every preload, with the activity and false, before any
        // LorrilioSplashView can be built in show.
        LorrilioController.init(activity, false);
    }

    /**
     * Does nothing when activity is null. Otherwise the work is posted to the UI thread, because
     * it creates views and calls setContentView. codeid is unused; the block ids come from
     * preload.
     */
    @Override
    public void show(final Activity activity, String codeid, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) Log.i(TAG, "Innotech_Splash show: " + mAppkey + " " + mBlockId + " " + ourBlockId);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // initWindowManager reads the screen size. initView creates the layout that
                    // getView() returns and removeView removes. Both must run before
                    // LorrilioSplashView is built, or the SDK receives a null container.
                    initWindowManager(activity);
                    initView(activity);
                    // Two report events go out before the splash view exists. Each carries
                    // mOurBlockId and the platform name Innotech; the code strings are passed
                    // through to generateReportInfoBean unchanged.
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "33", "1.6", "Innotech", "3"));
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "1.6", "Innotech", "3"));
                    // Building the view with the container from getView() starts the ad. The
                    // anonymous listener captures activity, so every callback reports against the
                    // activity passed to show.
                    new LorrilioSplashView(activity, mBlockId, getView(), new LorrilioAdListener() {
                        @Override
                        public void onNoAd() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onNoAd");
                            removeView();
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdPlay() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdPlay");
                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            mOurBlockId,
                                                            "35",
                                                            "1.6", "Innotech",
                                                            "3"));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Innotech");
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdClosed");
                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            mOurBlockId,
                                                            "37",
                                                            "1.6", "Innotech",
                                                            "3"));
                            removeView();
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdClicked");
                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            mOurBlockId,
                                                            "36",
                                                            "1.6", "Innotech",
                                                            "3"));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdPreDraw() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdPreDraw");
                            AnalysisBuilder
                                    .getInstance()
                                    .postEvent(
                                            mContext,
                                            InterstitalAggregationSDK
                                                    .getInstance()
                                                    .generateReportInfoBean(
                                                            mOurBlockId,
                                                            "34",
                                                            "1.6", "Innotech",
                                                            "3"));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdExposured() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdExposured");
                        }

                        @Override
                        public void onAdTimeout() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onAdTimeout");
                        }

                        @Override
                        public void onLoadAdFailed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onLoadAdFailed");
                            removeView();
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onLandingPageOpened() {
                            if (AggregationAdConfiguration.DEBUG_MODE) Log.d(TAG,
                                    "onLandingPageOpened");
                        }
                    });

                }
            });
        }
    }

    @Override
    public int getStatusCode(String codeid) {
        if (AggregationAdConfiguration.DEBUG_MODE) Log.i(TAG, "getStatusCode: " + statusCode);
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
     * Caches the window manager and the default display's size in pixels.
     */
    private void initWindowManager(Activity context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    /**
     * Builds a new transparent full-screen RelativeLayout and makes it the activity's whole
     * content view through setContentView, replacing what the activity showed. The base image is
     * added before the layout is attached. It is therefore the first child, and RelativeLayout
     * draws later children above it.
     */
    private void initView(Activity context) {
        mRelativeLayout = new RelativeLayout(context);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBaseImageView(context);
        context.setContentView(mRelativeLayout, rlp);
    }

    /**
     * Returns null if initView has not run; show calls initView just before this.
     */
    private ViewGroup getView() {
        return mRelativeLayout;
    }

    /**
     * Adds a full-size ImageView that stretches the asset with FIT_XY. If the asset cannot be
     * decoded, getResource returns null and the ImageView is still added, showing only its
     * transparent background.
     */
    private void setBaseImageView(Activity context) {
        if (mRelativeLayout != null) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setImageDrawable(getResource("splashbaseimage.png"));
            mRelativeLayout.addView(imageView, lp);
        }
    }

    /**
     * Opens the asset through mContext's AssetManager and wraps the decoded bitmap in a
     * BitmapDrawable built with the app's Resources, so the display density applies. It returns
     * null when opening or decoding throws, or when decodeStream returns null; such exceptions are
     * printed, not rethrown. mContext must already be set by preload, because getAssets is called
     * outside the try.
     */
    private Drawable getResource(String assetName) {
        Drawable drawable = null;
        AssetManager assetManager = mContext.getAssets();
        try {
            InputStream inStream = assetManager.open(assetName);
            Bitmap sourceBitmap = BitmapFactory.decodeStream(inStream);
            if (sourceBitmap != null) {
                drawable = new BitmapDrawable(mContext.getResources(), sourceBitmap);
            }
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result is only logged in debug mode; the caller still adds the image view.
        if (drawable == null) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.w(TAG, "Failed to drawable the picture resource");
        }
        return drawable;
    }

    /**
     * Does nothing if show never built the layout. The layout is the activity's content view (see
     * initView), so it leaves its parent rather than the window manager. Exceptions are printed
     * and swallowed, so a failed removal never blocks the listener callback that follows it.
     */
    private void removeView() {
        if (mRelativeLayout != null) {
            try {
                ((ViewGroup) mRelativeLayout.getParent()).removeView(mRelativeLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
