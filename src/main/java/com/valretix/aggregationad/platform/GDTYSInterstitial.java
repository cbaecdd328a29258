/*
 * Shows an interstitial ad from the native ad SDK (NativeAD) as a full-screen overlay that this
 * class builds itself. preload asks the SDK for one ad, then hands its icon and image URLs to
 * YSDownloadManager. The ad counts as ready (status 2) only after that download succeeds. show
 * then scores the ad's stars, measures the display, builds the view tree, adds it to the
 * activity's WindowManager and reports an exposure. A single statusCode field tracks the stages,
 * along with the listener and mOurBlockId. The close and click handlers post analytics events and
 * call back through the aggregation listener.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.download.YSDownloadManager;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.utility.ContextUtil;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static com.valretix.aggregationad.AggregationAdConfiguration.DEBUG_MODE;

/**
 * 广点通原生广告插屏
 */

public class GDTYSInterstitial extends BasePlatform {

    /**
     * Log tag; messages other than the asset-load warning are written only when DEBUG_MODE is on.
     */
    private static final String TAG = "ValretixAd_GDTYS";

    /**
     * Application context, taken from the first preload's activity and kept afterwards; used for
     * analytics, downloads and asset loading.
     */
    private Context mContext;
    private NativeAD nativeAD;
    private NativeADDataRef nativeADDataRef;
    /**
     * Stage of this one ad slot: 0 before any load, 1 while loading, 2 once both images have
     * downloaded, 3 after the overlay is added, 4 on any load or download failure.
     */
    private int statusCode = 0;
    /**
     * Display size in pixels, filled by initWindowManager; every size in initView is a fraction of
     * one of these.
     */
    private int height,width;

    private WindowManager mWindowManager;
    /**
     * Full-screen overlay root (backdrop, logos and close button) and the square white card inside
     * it that holds the ad content and takes clicks.
     */
    private RelativeLayout mBaseRelativeLayout,mAdBaseRelativeLayout;

    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Our block id used in every analytics report; it keeps the last non-empty value passed to
     * preload.
     */
    private String mOurBlockId = "";

    /**
     * View ids used only as anchors for RelativeLayout rules such as BELOW and RIGHT_OF. Each must
     * be unique within the layout that holds the view.
     */
    private final int iconViewId = 1;
    private final int titleViewId = 2;
    private final int descViewId = 3;
    private final int closeButtonId = 4;
    private final int imageViewId = 5;
    /**
     * Ids of the first four star views, which the next star is laid out RIGHT_OF; the fifth star
     * needs none.
     */
    private final int starViewId1 = 11;
    private final int starViewId2 = 12;
    private final int starViewId3 = 13;
    private final int starViewId4 = 14;
    private ImageView closeButton;

    /**
     * Set by setStar and cleared by initView, so the star row is drawn only when setStar ran for
     * the current show.
     */
    private boolean isStar = false;
    /**
     * Five flags, filled (true) first and then empty, built by setStar from the ad's score.
     */
    private List<Boolean> star;
    /**
     * Makes the SDK click and the click report happen once per display; the close handler resets
     * it.
     */
    private boolean isClicked = false;

    /**
     * Requests one native ad, then downloads its icon and image. The anonymous SDK listener is
     * created only on the first call and captures that call's activity and ourBlockId; later calls
     * reuse the same NativeAD and only call loadAD again. The listener and mOurBlockId are
     * replaced only by non-null and non-empty values.
     */
    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {

        // Returns silently, with no report and no listener call, when the SDK class cannot be
        // loaded, so builds without the SDK skip this platform.
        try {
            Class nativeAdClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (nativeAdClass == null){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (DEBUG_MODE) Log.i(TAG, "GDT_YS preload: " + blockId + " " + ourBlockId);

        if (listener != null){
            mInterstitialAggregationAdEventListener = listener;
        }
        if (mContext == null){
            mContext = activity.getApplicationContext();
        }
        // The preload request report that follows uses mOurBlockId, so it must be set first.
        if (!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }

        //上报预加载请求
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                mOurBlockId, "14", "4.9.542", "GDT_YS", "1"));

        // 1. 新建NativeAD
        if (nativeAD != null) {
            // statusCode goes to 1 before loadAD so that getStatusCode shows a load in progress
            // until a callback moves it to 2 or 4.
            statusCode = 1;
            nativeAD.loadAD(1);
        } else {

            nativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {

                @Override
                public void onADLoaded(List<NativeADDataRef> adList) {
                    if (DEBUG_MODE) Log.d(TAG, "onADLoaded: " + adList.size());

                    // loadAD(1) asks for a single ad, so only the first element is used; a null
                    // first element is treated as a failure.
                    if (adList.get(0) != null){
                        nativeADDataRef = adList.get(0);

                        // The bean carries the two URLs that the download manager fetches before
                        // the ad is treated as ready.
                        NativeAdBean nativeAdBean = new NativeAdBean();
                        nativeAdBean.platformName = "GDT_YS";
                        nativeAdBean.ourBlockId = ourBlockId;
                        nativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                        nativeAdBean.imageUrl = nativeADDataRef.getImgUrl();

                        YSDownloadManager.getInstance().download(mContext, ourBlockId,nativeAdBean, new InterstitalDownloadListener() {
                            @Override
                            public void onDownloadSucceeded(NativeAdBean nativeAdBean) {
                                if (DEBUG_MODE) Log.d(TAG, "onDownloadSucceeded: " + ourBlockId);
                                // Ready only now, after the images are fetched; initView later
                                // reads them as local files.
                                statusCode = 2;

                                //上报预加载成功事件
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                        mOurBlockId, "13", "4.9.542", "GDT_YS", "1"));
                            }

                            @Override
                            public void onDownloadFailed(NativeAdBean nativeAdBean) {
                                if (DEBUG_MODE) Log.d(TAG, "onDownloadFailed");
                                // A failed download marks the slot failed but does not call the
                                // listener's onAdFailed.
                                statusCode = 4;
                            }
                        });

                    } else {
                        // This is the only failure path in preload that also notifies the
                        // listener.
                        statusCode = 4;

                        if (mInterstitialAggregationAdEventListener != null){
                            mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                        }
                    }
                }

                @Override
                public void onNoAD(int errorCode) {
                    if (DEBUG_MODE) Log.d(TAG, "onNoAD: " + errorCode);
                    // Like onADError, this only sets status 4; callers learn of it through
                    // getStatusCode.
                    statusCode = 4;
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeAdDataRef) {
                    // Status changes are logged and nothing else.
                    if (DEBUG_MODE) Log.d(TAG, "onADStatusChanged");

                }

                @Override
                public void onADError(NativeADDataRef nativeAdDataRef, int errorCode) {
                    if (DEBUG_MODE) Log.d(TAG, "onADError: " + errorCode);
                    statusCode = 4;
                }
            });

            statusCode = 1;
            nativeAD.loadAD(1);
        }
    }

    /**
     * Shows the loaded ad, and does nothing when ourBlockId is empty or no ad has loaded yet. The
     * order matters: setStar sets the star flags that initView reads, initWindowManager measures
     * the screen that initView sizes from, and initView builds the layout that show(activity)
     * adds. The exposure report then gets the new root view. If this runs off the UI thread, the
     * window may be added after that report.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (DEBUG_MODE) Log.i(TAG, "GDT_YS show: " + ourBlockId);

        if (!TextUtils.isEmpty(ourBlockId)){
            if (DEBUG_MODE && nativeADDataRef != null) Log.i(TAG, "title：" + nativeADDataRef.getTitle() + " level：" + nativeADDataRef.getAPPScore() + " isApp：" + nativeADDataRef.isAPP());
            if (nativeADDataRef != null) {
                setStar(nativeADDataRef.getAPPScore());
                initWindowManager(activity);
                initView(activity, ourBlockId, nativeADDataRef);
                show(activity);

                // 需要填充的view容器 ，可以是一个view，也可以是一一个ViewGroup
                nativeADDataRef.onExposured(getLayout());
            }
        }
    }

    /**
     * Returns the one shared statusCode whatever ourBlockId is passed, so every block id sees the
     * same stage.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        if (DEBUG_MODE) Log.i(TAG, "GDT_YS getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * Stores the WindowManager that show(activity) and the close handler use, and reads the
     * default display's size in pixels into height and width.
     */
    private void initWindowManager(Activity activity) {
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);

        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
    }

    /**
     * 绘制UI界面
     */
    private void initView(final Activity activity, final String ourBlockId, NativeADDataRef nativeADDataRef) {

        // The local file names are the URL path segment between "/0/" and the last "/". For
        // "…/0/abc/def" that is "abc". If the URL is null or the indexes do not fit, the exception
        // is caught and the name stays null.
        String iconName = null;
        String imageName = null;

        try {
            iconName = nativeADDataRef.getIconUrl().substring(nativeADDataRef.getIconUrl().indexOf("/0/") + 3, nativeADDataRef.getIconUrl().lastIndexOf("/"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            imageName = nativeADDataRef.getImgUrl().substring(nativeADDataRef.getImgUrl().indexOf("/0/") + 3, nativeADDataRef.getImgUrl().lastIndexOf("/"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Full-screen root; it takes focus so it sits in front of the activity content while
        // shown.
        mBaseRelativeLayout = new RelativeLayout(activity);
        mBaseRelativeLayout.setFocusable(true);
        mBaseRelativeLayout.requestFocus(View.FOCUS_DOWN);
        mBaseRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.setVisibility(View.VISIBLE);

        // Gray backdrop at 95% alpha filling the root, so the activity shows faintly behind the
        // card.
        ImageView mRelativeLayoutBg = new ImageView(activity);
        RelativeLayout.LayoutParams mRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRelativeLayoutBg.setBackgroundColor(Color.GRAY);
        mRelativeLayoutBg.setAlpha(0.95f);
        mBaseRelativeLayout.addView(mRelativeLayoutBg, mRLP);

        // Square card centred on the screen, with side half of height in portrait or half of width
        // otherwise. A 1080x1920 portrait screen gets a 960x960 card.
        mAdBaseRelativeLayout = new RelativeLayout(activity);
        // Every size below uses height in portrait and width otherwise; with height 1920, the
        // 0.015625 margins come to 30 px.
        int orientation = ContextUtil.getOrientation(activity);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams mRLP2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRLP2.height = (int) (height * 0.5f);
            mRLP2.width = (int) (height * 0.5f);
            mRLP2.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE);
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, mRLP2);
        } else {
            RelativeLayout.LayoutParams mRLP2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRLP2.height = (int) (width * 0.5f);
            mRLP2.width = (int) (width * 0.5f);
            mRLP2.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE);
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, mRLP2);
        }

        // The two logos and the close button go on the full-screen root, not the card, so they sit
        // at screen corners. The ad logo is bottom-left and 2:1 (120x60 px at height 1920).
        ImageView adLogo = new ImageView(activity);
        RelativeLayout.LayoutParams mRPLAdLogo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRPLAdLogo.height = (int) (0.031250f * height);
            mRPLAdLogo.width = (int) (0.0625f * height);
            mRPLAdLogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mRPLAdLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            mRPLAdLogo.height = (int) (0.031250f * width);
            mRPLAdLogo.width = (int) (0.0625f * width);
            mRPLAdLogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mRPLAdLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        adLogo.setImageDrawable(getResource("adLogo.png"));
        adLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        adLogo.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.addView(adLogo, mRPLAdLogo);

        // Second logo, bottom-right, 75x60 px at height 1920.
        ImageView gdtLogo = new ImageView(activity);
        RelativeLayout.LayoutParams mRPLGDTLogo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRPLGDTLogo.height = (int) (0.031250f * height);
            mRPLGDTLogo.width = (int) (0.0390625f * height);
            mRPLGDTLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mRPLGDTLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            mRPLGDTLogo.height = (int) (0.031250f * width);
            mRPLGDTLogo.width = (int) (0.0390625f * width);
            mRPLGDTLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mRPLGDTLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        gdtLogo.setImageDrawable(getResource("GDTLogo.png"));
        gdtLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        gdtLogo.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.addView(gdtLogo, mRPLGDTLogo);

        // Close button, top-right of the screen, 60x60 px with 30 px margins at height 1920; its
        // listener is set in updateView.
        closeButton = new ImageView(activity);
        RelativeLayout.LayoutParams mCloseButtonRPL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCloseButtonRPL.height = (int) (0.031250f * height);
            mCloseButtonRPL.width = (int) (0.031250f * height);
            mCloseButtonRPL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mCloseButtonRPL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mCloseButtonRPL.setMargins(0, (int) (0.015625f * height), (int) (0.015625f * height), 0);
        } else {
            mCloseButtonRPL.height = (int) (0.031250f * width);
            mCloseButtonRPL.width = (int) (0.031250f * width);
            mCloseButtonRPL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mCloseButtonRPL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mCloseButtonRPL.setMargins(0, (int) (0.015625f * width), (int) (0.015625f * width), 0);
        }
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageDrawable(getResource("close.png"));
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setId(closeButtonId);  // 设置控件id
        mBaseRelativeLayout.addView(closeButton, mCloseButtonRPL);

        // Main picture across the top of the card, 960x540 px at height 1920 (16:9 at the card's
        // full width).
        ImageView mImageView = new ImageView(activity);
        RelativeLayout.LayoutParams mImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mImageParams.height = (int) (0.28125f * height);
            mImageParams.width = (int) (0.5f * height);
            mImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            mImageParams.height = (int) (0.28125f * width);
            mImageParams.width = (int) (0.5f * width);
            mImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        mImageView.setBackgroundColor(Color.TRANSPARENT);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The file name comes from the URL segment above; decodeFile returns null when the file is
        // missing or unreadable, which leaves the view empty.
        Bitmap imageBitmap = BitmapFactory.decodeFile(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH+imageName);
        mImageView.setImageBitmap(imageBitmap);
        mImageView.setId(imageViewId);  // 设置控件id
        mAdBaseRelativeLayout.addView(mImageView, mImageParams);

        // Icon below the picture, 150 px square at height 1920, with 30 px left and top margins.
        ImageView mIconView = new ImageView(activity);
        RelativeLayout.LayoutParams mIconPRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIconPRL.height = (int) (0.078125f * height);
            mIconPRL.width = (int) (0.078125f * height);
            mIconPRL.addRule(RelativeLayout.BELOW, imageViewId);
            mIconPRL.setMargins((int) (0.015625f * height), (int) (0.015625f * height), 0, 0);
        } else {
            mIconPRL.height = (int) (0.078125f * width);
            mIconPRL.width = (int) (0.078125f * width);
            mIconPRL.addRule(RelativeLayout.BELOW, imageViewId);
            mIconPRL.setMargins((int) (0.015625f * width), (int) (0.015625f * width), 0, 0);
        }
        mIconView.setBackgroundColor(Color.TRANSPARENT);
        mIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap iconBitmap = BitmapFactory.decodeFile(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH+iconName);
        mIconView.setImageBitmap(iconBitmap);
        mIconView.setId(iconViewId);  // 设置控件id
        mAdBaseRelativeLayout.addView(mIconView, mIconPRL);

        // Title to the right of the icon and below the picture, 720x75 px at height 1920.
        TextView mTitleView = new TextView(activity);
        RelativeLayout.LayoutParams mTitlePRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitlePRL.height = (int) (0.0390625f * height);
            mTitlePRL.width = (int) (0.375000f * height);
            mTitlePRL.setMargins((int) (0.015625f * height), (int) (0.0234375f * height), 0, 0);
            mTitlePRL.addRule(RelativeLayout.RIGHT_OF, iconViewId);
            mTitlePRL.addRule(RelativeLayout.BELOW, imageViewId);
        } else {
            mTitlePRL.height = (int) (0.0390625f * width);
            mTitlePRL.width = (int) (0.375000f * width);
            mTitlePRL.setMargins((int) (0.015625f * width), (int) (0.0234375f * width), 0, 0);
            mTitlePRL.addRule(RelativeLayout.RIGHT_OF, iconViewId);
            mTitlePRL.addRule(RelativeLayout.BELOW, imageViewId);
        }
        mTitleView.setBackgroundColor(Color.TRANSPARENT);
        TextPaint tp = mTitleView.getPaint();
        // Bold comes from the paint, not from a typeface, so the default typeface is kept.
        tp.setFakeBoldText(true);
        String titleText = nativeADDataRef.getTitle();
        mTitleView.setText(titleText);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(19);
        mTitleView.setId(titleViewId);  // 设置控件id
        mAdBaseRelativeLayout.addView(mTitleView, mTitlePRL);

        // isStar is cleared at once so a later initView without a new setStar shows no stars.
        // Because setStar returns early on a negative score, such an ad gets no star row.
        if(isStar){
            isStar = false;
            // Star row below the title and to the right of the icon; its five stars are 45 px each
            // at height 1920.
            RelativeLayout mStarRL = new RelativeLayout(activity);
            RelativeLayout.LayoutParams mStarRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mStarRLP.height = (int) (0.0234375f * height);
                mStarRLP.width = (int) (0.375000f * height);
                mStarRLP.setMargins((int) (0.015625f * height), (int) (0.0078125f * height), 0, 0);
                mStarRLP.addRule(RelativeLayout.RIGHT_OF, iconViewId);
                mStarRLP.addRule(RelativeLayout.BELOW, titleViewId);
            } else {
                mStarRLP.height = (int) (0.0234375f * width);
                mStarRLP.width = (int) (0.375000f * width);
                mStarRLP.setMargins((int) (0.015625f * width), (int) (0.0078125f * width), 0, 0);
                mStarRLP.addRule(RelativeLayout.RIGHT_OF, iconViewId);
                mStarRLP.addRule(RelativeLayout.BELOW, titleViewId);
            }
            mStarRL.setBackgroundColor(Color.TRANSPARENT);
            mAdBaseRelativeLayout.addView(mStarRL, mStarRLP);

            ImageView mStarImage1 = new ImageView(activity);
            ImageView mStarImage2 = new ImageView(activity);
            ImageView mStarImage3 = new ImageView(activity);
            ImageView mStarImage4 = new ImageView(activity);
            ImageView mStarImage5 = new ImageView(activity);

            // The first star is pinned top-left in the row, and each later star is placed RIGHT_OF
            // the one before by id.
            RelativeLayout.LayoutParams mRLP6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRLP6.height = (int) (0.0234375f * height);
                mRLP6.width = (int) (0.0234375f * height);
                mRLP6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mRLP6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                mRLP6.height = (int) (0.0234375f * width);
                mRLP6.width = (int) (0.0234375f * width);
                mRLP6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mRLP6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mStarImage1.setBackgroundColor(Color.TRANSPARENT);
            // star1.png is drawn for a filled flag and star2.png for an empty one; the same rule
            // holds for all five stars.
            if (star.get(0)) {
                mStarImage1.setImageDrawable(getResource("star1.png"));
            } else {
                mStarImage1.setImageDrawable(getResource("star2.png"));
            }
            mStarImage1.setScaleType(ImageView.ScaleType.FIT_XY);
            mStarImage1.setId(starViewId1);
            mStarRL.addView(mStarImage1, mRLP6);

            RelativeLayout.LayoutParams mRLP6c = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRLP6c.height = (int) (0.0234375f * height);
                mRLP6c.width = (int) (0.0234375f * height);
                mRLP6c.addRule(RelativeLayout.RIGHT_OF, starViewId1);
            } else {
                mRLP6c.height = (int) (0.0234375f * width);
                mRLP6c.width = (int) (0.0234375f * width);
                mRLP6c.addRule(RelativeLayout.RIGHT_OF, starViewId1);
            }
            mStarImage2.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(1)) {
                mStarImage2.setImageDrawable(getResource("star1.png"));
            } else {
                mStarImage2.setImageDrawable(getResource("star2.png"));
            }
            mStarImage2.setScaleType(ImageView.ScaleType.FIT_XY);
            mStarImage2.setId(starViewId2);
            mStarRL.addView(mStarImage2, mRLP6c);

            RelativeLayout.LayoutParams mRLP6d = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRLP6d.height = (int) (0.0234375f * height);
                mRLP6d.width = (int) (0.0234375f * height);
                mRLP6d.addRule(RelativeLayout.RIGHT_OF, starViewId2);
            } else {
                mRLP6d.height = (int) (0.0234375f * width);
                mRLP6d.width = (int) (0.0234375f * width);
                mRLP6d.addRule(RelativeLayout.RIGHT_OF, starViewId2);
            }
            mStarImage3.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(2)) {
                mStarImage3.setImageDrawable(getResource("star1.png"));
            } else {
                mStarImage3.setImageDrawable(getResource("star2.png"));
            }
            mStarImage3.setScaleType(ImageView.ScaleType.FIT_XY);
            mStarImage3.setId(starViewId3);
            mStarRL.addView(mStarImage3, mRLP6d);

            RelativeLayout.LayoutParams mRLP6e = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRLP6e.height = (int) (0.0234375f * height);
                mRLP6e.width = (int) (0.0234375f * height);
                mRLP6e.addRule(RelativeLayout.RIGHT_OF, starViewId3);
            } else {
                mRLP6e.height = (int) (0.0234375f * width);
                mRLP6e.width = (int) (0.0234375f * width);
                mRLP6e.addRule(RelativeLayout.RIGHT_OF, starViewId3);
            }
            mStarImage4.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(3)) {
                mStarImage4.setImageDrawable(getResource("star1.png"));
            } else {
                mStarImage4.setImageDrawable(getResource("star2.png"));
            }
            mStarImage4.setScaleType(ImageView.ScaleType.FIT_XY);
            mStarImage4.setId(starViewId4);
            mStarRL.addView(mStarImage4, mRLP6e);

            RelativeLayout.LayoutParams mRLP6g = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRLP6g.height = (int) (0.0234375f * height);
                mRLP6g.width = (int) (0.0234375f * height);
                mRLP6g.addRule(RelativeLayout.RIGHT_OF, starViewId4);
            } else {
                mRLP6g.height = (int) (0.0234375f * width);
                mRLP6g.width = (int) (0.0234375f * width);
                mRLP6g.addRule(RelativeLayout.RIGHT_OF, starViewId4);
            }
            mStarImage5.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(4)) {
                mStarImage5.setImageDrawable(getResource("star1.png"));
            } else {
                mStarImage5.setImageDrawable(getResource("star2.png"));
            }
            mStarImage5.setScaleType(ImageView.ScaleType.FIT_XY);
            // The fifth star has no id because no later view is anchored to it.
            mStarRL.addView(mStarImage5, mRLP6g);

        }

        // Description below the icon, one line cut with an ellipsis at the end, 900x60 px at
        // height 1920.
        TextView mDescView = new TextView(activity);
        RelativeLayout.LayoutParams mDescRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDescRLP.height = (int) (0.031250f * height);
            mDescRLP.width = (int) (0.468750f * height);
            mDescRLP.addRule(RelativeLayout.BELOW, iconViewId);
            mDescRLP.setMargins((int) (0.015625f * height), (int) (0.015625f * height), 0, 0);
        } else {
            mDescRLP.height = (int) (0.031250f * width);
            mDescRLP.width = (int) (0.468750f * width);
            mDescRLP.addRule(RelativeLayout.BELOW, iconViewId);
            mDescRLP.setMargins((int) (0.015625f * width), (int) (0.015625f * width), 0, 0);
        }
        mDescView.setBackgroundColor(Color.TRANSPARENT);
        String descText = nativeADDataRef.getDesc();
        mDescView.setSingleLine(true);
        mDescView.setEllipsize(TextUtils.TruncateAt.END);
        mDescView.setText(descText);
        mDescView.setTextSize(12);
        mDescView.setTextColor(Color.parseColor("#636363"));
        mDescView.setId(descViewId);  // 设置控件id
        mAdBaseRelativeLayout.addView(mDescView, mDescRLP);

        // Action bar below the description. The MATCH_PARENT sizes are replaced by explicit ones
        // (900x90 px at height 1920). It has no listener of its own, so a tap on it reaches the
        // card's click handler.
        TextView downloadButtonTextView = new TextView(activity);
        RelativeLayout.LayoutParams mRPLTVAdButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRPLTVAdButton.height = (int) (0.046875f * height);
            mRPLTVAdButton.width = (int) (0.468750f * height);
            mRPLTVAdButton.addRule(RelativeLayout.BELOW, descViewId);
            mRPLTVAdButton.setMargins((int) (0.015625f * height), (int) (0.015625f * height), 0, 0);
        } else {
            mRPLTVAdButton.height = (int) (0.046875f * width);
            mRPLTVAdButton.width = (int) (0.468750f * width);
            mRPLTVAdButton.addRule(RelativeLayout.BELOW, descViewId);
            mRPLTVAdButton.setMargins((int) (0.015625f * width), (int) (0.015625f * width), 0, 0);
        }
        downloadButtonTextView.setBackgroundColor(Color.parseColor("#37bc84"));
        // The label depends on whether the SDK marks the ad as an app.
        if (nativeADDataRef.isAPP())
            downloadButtonTextView.setText("\u514D\u8D39" + "\u4E0B\u8F7D");
        else
            downloadButtonTextView.setText("\u7ACB\u5373" + "\u6253\u5F00");
        downloadButtonTextView.setTypeface(Typeface.SANS_SERIF);
        downloadButtonTextView.setTextSize(14);
        downloadButtonTextView.setTextColor(Color.parseColor("#ffffff"));
        downloadButtonTextView.setGravity(Gravity.CENTER);
        mAdBaseRelativeLayout.addView(downloadButtonTextView, mRPLTVAdButton);

        // 按钮监听
        updateView(activity, ourBlockId);
    }

    /**
     * Root of the current overlay, given to the SDK as the exposed view; it is null before the
     * first initView.
     */
    private View getLayout() {
        return mBaseRelativeLayout;
    }

    /**
     * Wires the close button and the card. Taps on the backdrop, logos or screen edges outside the
     * card do nothing.
     */
    private void updateView(final Activity activity, final String ourBlockId) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden first, so the overlay disappears even if removeView below throws.
                mBaseRelativeLayout.setVisibility(View.GONE);

                try {
                    // removeView throws if the view is not attached, for example when
                    // show(activity) failed; that is caught and printed.
                    mWindowManager.removeView(mBaseRelativeLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Resetting the flag lets the next display send its first click again.
                isClicked = false;

                //上报关闭广告事件
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                        mOurBlockId, "9", "4.9.542", "GDT_YS", "1"));

                if (mInterstitialAggregationAdEventListener != null){
                    mInterstitialAggregationAdEventListener.onAdClose(activity, ourBlockId);
                }
            }
        });

        // Any tap on the card, including on its children without listeners, lands here.
        mAdBaseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The SDK click and the click report happen only on the first tap of a display.
                if (!isClicked){

                    isClicked = true;

                    //上报点击事件
                    nativeADDataRef.onClicked(view);
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, "10", "4.9.542", "GDT_YS", "1"));
                }

                // The listener is told of every tap, not just the first.
                if (mInterstitialAggregationAdEventListener != null){
                    mInterstitialAggregationAdEventListener.onAdClick(activity, ourBlockId);
                }

            }
        });
    }

    /**
     * Adds the overlay built by initView on the UI thread and marks the ad shown. Exceptions
     * thrown before posting are caught here; ones inside the Runnable are not. A finishing
     * activity is only logged, and the add is still tried.
     */
    public void show(final Activity activity) {
        try {
            if (activity.isFinishing()) {
                if (DEBUG_MODE){
                    Log.e(TAG,"Activity has finishing!!!");
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The close handler sets GONE, so a reused root must be made visible again.
                    mBaseRelativeLayout.setVisibility(View.VISIBLE);

                    // A full-screen application window with a translucent pixel format, so the
                    // backdrop alpha shows the activity below.
                    WindowManager.LayoutParams p = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // FLAG_FULLSCREEN hides the status bar while the overlay is up, and
                    // FLAG_WATCH_OUTSIDE_TOUCH asks for outside-touch events.
                    p.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    p.format = PixelFormat.TRANSLUCENT;
                    p.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    p.gravity = Gravity.CENTER;
                    mWindowManager.addView(mBaseRelativeLayout, p);

                    // Status 3 is set only after addView returns, so a failed add leaves the
                    // previous status.
                    statusCode = 3;

                    //上报广告展示事件
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, "8", "4.9.542", "GDT_YS", "1"));

                    // Two reports, codes 8 and 16, are sent for every display.
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, "16", "4.9.542", "GDT_YS", "1"));

                    // The listener gets mOurBlockId, not the ourBlockId given to show.
                    if (mInterstitialAggregationAdEventListener != null){
                        mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "GDT_YS");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置星级
     */
    private void setStar(int score) {
        // Turns the SDK's app score into five star flags. A negative score leaves star and isStar
        // unchanged. Scores 6 to 10 map to 3, 3, 4, 4 and 5, and scores 0 to 5 are kept. Any other
        // score above 5 is kept too, so it fills all five flags.
        if (score < 0) {
            return;
        } else if (score > 5) {
            // Example: score 8 becomes 4, and the loop gives true, true, true, true, false.
            if (score == 6) {
                score = 3;
            } else if (score == 7) {
                score = 3;
            } else if (score == 8) {
                score = 4;
            } else if (score == 9) {
                score = 4;
            } else if (score == 10) {
                score = 5;
            }
        }
        // A fresh list on each call; exactly five entries, so initView's get(0) to get(4) are in
        // range.
        star = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (score > 0) {
                star.add(i, true);
                score--;
            } else {
                star.add(i, false);
            }
        }
        isStar = true;
    }

    /**
     * Loads a named image from the app's assets through the application context. It returns null,
     * after a warning, when the asset is missing or cannot be decoded, and a null drawable leaves
     * the ImageView blank.
     */
    private Drawable getResource(String drawableName) {
        Drawable drawable = null;
        AssetManager assets = mContext.getAssets();
        try {
            InputStream ims = assets.open(drawableName);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            // decodeStream returns null for data it cannot decode, so no drawable is made then.
            if (bitmap != null) {
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            }
            ims.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable == null) {
            Log.w(TAG, "Failed to drawable the picture resource");
        }
        return drawable;
    }

}
