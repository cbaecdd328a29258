/*
 * Shows a splash ad built from an InMobi native ad in a full-screen overlay window. preload
 * initialises the SDK and requests the ad; on success it reads the screenshot URL from the ad's
 * JSON, downloads that image and posts a READY message to a main-looper handler. show builds the
 * overlay and replays any READY message that arrived before the image view existed, then removes
 * the overlay and reports a close five seconds later. The handler puts the downloaded image into
 * the view, reports the show and binds the ad to the view so clicks open its landing page.
 * statusCode is written by all these callbacks and read by getStatusCode.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.download.SplashDownloadManager;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.listener.SplashDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏 inmobi 预加载、加载、显示
 */
public class InmobiSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAd_InmobiSplash";
    /**
     * Rebuilt on every preload; the click listener, bind and unbind all use whichever instance is
     * current.
     */
    private InMobiNative inMobiNative;
    private Context mContext;
    /**
     * Fetched again on each show by initWindowManager; removeView uses it to take the overlay
     * down.
     */
    private WindowManager mWindowManager;
    /**
     * Root of the overlay window; null when adding it to the window manager failed, which is how
     * show detects that failure.
     */
    private RelativeLayout mRelativeLayout;
    private ImageView mImageView;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private int statusCode = 0;   // 0 未准备好广告  1 已经预加载  2 已经准备好广告   3 已经开始播放   4 广告请求失败
    private String mAppkey;
    private String mBlockId = "";
    private String mOurBlockId = "";  // 自己的广告位id
    /**
     * Main-looper handler used only for the five-second removal timer, kept apart from mHandler,
     * which onDestory clears.
     */
    private Handler mBaseHandler = new Handler(Looper.getMainLooper());
    /**
     * Screen size in pixels, read at show time and used to size the image view.
     */
    private int width;
    private int height;
    /**
     * Parsed from the blockId argument, not from mBlockId, so an empty, null or non-numeric
     * argument gives 0 even when an earlier call stored a valid id.
     */
    private long realBlockId;
    /**
     * Created once by handler(); after onDestory clears it, download results are dropped until the
     * next preload creates another.
     */
    private Handler mHandler;
    private Message mReadyMessage;  // an image downloaded before show() built the image view
    private static final int READY = 1;

    @Override
    public void preload(final Activity context, String appKey, String blockId, String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener listener) {
        // Class.forName throws when the SDK is not on the classpath, so preload returns before any
        // InMobi type is touched.
        try {
            Class clz =Class.forName("com.inmobi.ads.InMobiNative");
            if (clz == null)return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {Log.i(TAG, "Inmobi_Splash preload");}
        // The application context is taken from the first call only and used for analytics and the
        // download, so no activity is held through it.
        if(mContext==null){
            mContext = context.getApplicationContext();
        }
        // Empty appKey, blockId or ourBlockId keep the values stored by an earlier call.
        if (!TextUtils.isEmpty(appKey)){mAppkey=appKey;}
        if (!TextUtils.isEmpty(blockId)){mBlockId=blockId;}
        try {
            realBlockId = Long.valueOf(blockId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            realBlockId=0;
        }
        if (!TextUtils.isEmpty(ourBlockId)){mOurBlockId=ourBlockId;}
        // A null listener keeps the one registered by an earlier call.
        if (listener != null) {
            mInterstitialAggregationAdEventListener = listener;
        }
        // Initialize InMobi SDK
        InMobiSdk.init(context, mAppkey);
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "33", "6.1.1", "Inmobi", "3"));
        // The callbacks capture this call's activity and pass it to the aggregation listener.
        inMobiNative = new InMobiNative(context, realBlockId, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdDismissed(InMobiNative inMobiNative) {
                if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdDismissed");}
            }

            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdLoadSucceeded: " + mOurBlockId);}
                try {
                    // The ad content is cast to String and parsed as JSON; if it is not valid JSON
                    // the outer catch only logs it, and no download starts and no listener is
                    // called.
                    JSONObject adObject = new JSONObject((String) inMobiNative.getAdContent());
                    if (AggregationAdConfiguration.DEBUG_MODE) {Log.i(TAG, "InMobiNative getAdContent： " + adObject.toString());}
                    // If "screenshots" or its "url" is missing, the inner catch logs it and the
                    // download still starts with imgUrl left empty.
                    String imgUrl = "";
                    try {
                        JSONObject imgObject = new JSONObject(adObject.getString("screenshots"));
                        imgUrl = imgObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 图片下载
                    SplashDownloadManager.getInstance().download(mContext, imgUrl, new SplashDownloadListener() {
                        @Override
                        public void onDownloadSucceeded(String path) {
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "34", "6.1.1", "Inmobi", "3"));
                            // Set before the message is sent, so getStatusCode reports the ad
                            // ready even if show has not run yet.
                            statusCode = 2;
                            // The file path travels in the bundle under "path", the key
                            // handleMessage reads back.
                            Message message = new Message();
                            message.what = READY;
                            Bundle bundle = new Bundle();
                            bundle.putString("path",path);
                            message.setData(bundle);
                            // mHandler is created by handler(context) during preload; onDestory
                            // clears it.
                            if (mHandler != null) {mHandler.sendMessage(message);}
                        }

                        @Override
                        public void onDownloadFailed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onDownloadFailed");}
                            // A failed image download is treated like a failed ad load: status 4
                            // and onAdFailed with the preload activity.
                            statusCode = 4;
                            if (mInterstitialAggregationAdEventListener != null) {mInterstitialAggregationAdEventListener.onAdFailed(context, mOurBlockId);}
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus adRequestStatus) {
                if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdLoadFailed: " + adRequestStatus.getMessage() + " " + adRequestStatus.getStatusCode());}
                statusCode = 4;
                if (mInterstitialAggregationAdEventListener != null) {mInterstitialAggregationAdEventListener.onAdFailed(context, mOurBlockId);}
            }

            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {
                if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onAdDisplayed");}
            }

            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {
                if (AggregationAdConfiguration.DEBUG_MODE) {Log.d(TAG, "onUserLeftApplication");}
                // This callback is the only place the class calls onAdClick, so leaving the app is
                // what counts as a click.
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "36", "6.1.1", "Inmobi", "3"));
                if (mInterstitialAggregationAdEventListener != null) {mInterstitialAggregationAdEventListener.onAdClick(context, mOurBlockId);}
            }
        });
        //  Initiate a request to load an ad.
        inMobiNative.load();
        // Creates the READY handler if none exists yet; the handler keeps this call's activity for
        // onAdShow.
        handler(context);
        // Marked preloading once the request is issued. The image download sets 2; the load and
        // download callbacks may instead change this to 4.
        statusCode = 1;
    }

    @Override
    public void show(final Activity context, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {Log.i(TAG, "Inmobi_Splash show: " + mAppkey + " " + mBlockId + " " + ourBlockId);}
        // Must run before initView, which sizes the image from width and height and adds the
        // overlay through mWindowManager.
        initWindowManager(context);
        initView(context);
        if (mRelativeLayout == null) {
            // The overlay window could not be added, so nothing would show.
            if (mInterstitialAggregationAdEventListener != null) {mInterstitialAggregationAdEventListener.onAdFailed(context, mOurBlockId);}
            return;
        }
        // Delivers an image that finished downloading before the view existed; clearing the field
        // keeps a later show from replaying it.
        if (mReadyMessage != null && mHandler != null) {
            mHandler.sendMessage(mReadyMessage);
            mReadyMessage = null;
        }
        // The overlay is removed and onAdClose fired 5000 ms after show, whether or not the image
        // has arrived or been clicked.
        if (mBaseHandler != null) {
            mBaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView();
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "37", "6.1.1", "Inmobi", "3"));
                    if (mInterstitialAggregationAdEventListener != null) {mInterstitialAggregationAdEventListener.onAdClose(context, mOurBlockId);}
                }
            }, 5000);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {
        // Unbinding is done only when an overlay was built, since only then can the image view
        // have been bound.
        if (mRelativeLayout != null && inMobiNative != null) { // clean up
            InMobiNative.unbind(mImageView);
        }
        if (mHandler != null) {mHandler = null;}
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // One status per instance; ourBlockId is not consulted.
        return statusCode;
    }

    private void handler(final Activity context){
        if(mHandler==null) {
            // Bound to the main looper so view updates run on the UI thread whichever thread the
            // download listener calls from.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == READY) {
                        Bundle bundle = msg.getData();
                        String path = bundle.getString("path");
                        // mImageView exists only after show() has built the overlay. Until then the
                        // message is kept, and show() sends it again.
                        if (mImageView == null) {
                            // The looper recycles msg once handleMessage returns, so a copy is
                            // stored for show to send again.
                            mReadyMessage = Message.obtain(msg);
                            return;
                        }
                        try {
                            // BitmapFactory.decodeFile returns null for a file it cannot decode,
                            // which leaves the view blank; the show is still reported.
                            mImageView.setImageBitmap(BitmapFactory.decodeFile(path));  // 加载图片
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(context, mOurBlockId, "Inmobi");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "35", "6.1.1", "Inmobi", "3"));
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "6.1.1", "Inmobi", "3"));
                            // Done after the view has its image; onDestory undoes it with
                            // InMobiNative.unbind.
                            InMobiNative.bind(mImageView, inMobiNative);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    private void initWindowManager(Activity context){
        // Width and height come from the default display in pixels, including on later shows, so a
        // rotation between shows changes the image size.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    private void initView(Activity context){
        mRelativeLayout = new RelativeLayout(context);
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(View.FOCUS_DOWN);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.setVisibility(View.VISIBLE);

        mImageView = new ImageView(context);
        mImageView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image keeps a 1080:1280 ratio of screen height at full width; for example, a
        // 1080x1920 screen gives 1920 × 1080 / 1280 = 1620 pixels tall and 1080 wide, and FIT_XY
        // stretches the bitmap to that box.
        imageParams.height = (int) (height * 1080f / 1280);
        imageParams.width = width;
        imageParams.addRule(RelativeLayout.ABOVE);
        mImageView.setLayoutParams(imageParams);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mRelativeLayout.addView(mImageView, imageParams);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inMobiNative != null) {inMobiNative.reportAdClickAndOpenLandingPage(null);} // 需要将inMobiNative和imageview绑定；点击跳转
            }
        });
        try {
            // The overlay is added to the activity's window as a full-screen, translucent
            // application window. If adding it fails, the error is logged and the views dropped,
            // so show() reports a failure.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            params.format = PixelFormat.TRANSLUCENT;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.gravity = Gravity.CENTER;
            mWindowManager.addView(mRelativeLayout, params);
        } catch (Exception e) {
            e.printStackTrace();
            mRelativeLayout = null;
            mImageView = null;
        }
    }

    private View getView() {
        return mImageView;
    }

    private void removeView() {
        // removeViewImmediate detaches the overlay synchronously; errors such as the view no
        // longer being attached are only logged.
        if (mRelativeLayout != null) {
            try {
                mWindowManager.removeViewImmediate(mRelativeLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
