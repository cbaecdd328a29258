/*
 * Plays a cached ad video full screen, with close, download and mute buttons over a progress bar,
 * then switches to an unzipped HTML end card whose JavaScript bridge can replay, download or
 * close. A Handler bound to the main thread runs the steps in order: UPDATEVIEW starts playback,
 * the prepared callback starts a background progress loop and queues the unzip, completion sends
 * HTML, and CLOSE restores the volume and finishes. Three stacked layers (in-app browser, end
 * card, video) share one FrameLayout and are switched by visibility. Shared fields such as
 * progress, mPause, mHtmlState and mReplay carry state between the UI thread, the progress loop
 * and the callbacks. The listener built in onCreate reports each ad event.
 */
package com.talvetro.ad.video.housead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.talvetro.ad.video.housead.bean.AdConfig;
import com.talvetro.ad.video.housead.download.HouseAdDownloadManager;
import com.talvetro.ad.video.housead.listener.HouseAdVShowListener;
import com.talvetro.ad.video.housead.listener.HouseAdWebViewJavaScriptListener;
import com.talvetro.ad.video.housead.service.ServiceLauncher;
import com.talvetro.ad.video.housead.utils.AdUtil;
import com.talvetro.ad.video.housead.utils.ContextUtil;
import com.talvetro.ad.video.housead.utils.ResourceUtil;
import com.talvetro.ad.video.housead.utils.ThreadPoolExecutorManager;
import com.talvetro.ad.video.housead.utils.ZipUtil;
import com.talvetro.ad.video.housead.view.HouseAdWebViewJavaScriptInterface;
import com.talvetro.ad.video.housead.view.ProgressBarView;
import com.talvetro.ad.video.housead.view.StateView;

import java.io.File;

/**
 * Expects an AdConfig parcel under EXTRA_DATA. Clicks from its own buttons arrive through onClick,
 * which dispatches by view id.
 */
@SuppressLint("LongLogTag")
public class HouseAdVideoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "HouseAd_HouseAdVideoActivity";
    /**
     * Intent key read in onCreate; without a parcel under it, the activity sets up no views.
     */
    public static final String EXTRA_DATA = "extra_data";
    private Context mContext;
    private FrameLayout mFrameParentView;
    private RelativeLayout mVideoParentView;
    private RelativeLayout mLoadingPageParentView;
    private RelativeLayout mSystemWebViewParentView;
    private VideoView mVideoView;
    private WebView mWvLandingPage;
    private WebView mWvBrowser;
    private ProgressBarView mProgressBarView;
    private AudioManager mAudioManager;
    private AdConfig mAdConfigBean;
    private HouseAdDownloadManager mHouseAdDownloadManager;
    private HouseAdVShowListener mHouseAdVShowListener;
    /**
     * Passed to the download service. onCreate sets "0" when jumpType is 0, so types 1, 2, 3 and 7
     * keep "1". downloadEvent shows its start toast only for "1".
     */
    private String mDownloadType = "1";
    /**
     * Video position in milliseconds, saved by onPause and sought to by onResume.
     */
    private int currentPlayTime = 0;
    /**
     * Step counter from 0 to 1000, shared by the background loop and the UI thread. 1000 means the
     * bar is full, and -1 tells the loop to stop; completion, close, pause and CLOSE all write -1.
     */
    private int progress = 0;
    /**
     * Counter value saved in onPause and put back into progress by onResume.
     */
    private int progressTemp = 0;
    /**
     * Holds "on" while muted and "off" while sound plays; voiceControl flips it.
     */
    private String mAudioState;
    /**
     * True while the end card page is loaded. onResume then leaves the video alone, and the dialog
     * and browser back paths use it to choose between closing, resuming and showing the end card.
     */
    private boolean mHtmlState = false;
    private boolean mPause = false; //检测home 或者 自定义浏览器返回时是否继续播放视频
    private boolean mReplay = false; //检测重新播放
    /**
     * Delay in ms per progress step: the duration in ms divided by 1000, so 1000 steps span the
     * whole video.
     */
    private long mDelay = 0;
    private boolean mReplayReward = false; //检测重新播放是否需要加钱
    /**
     * Step at which the reward fires. With 1000 steps this is 80% of the video, e.g. 24 s into a
     * 30 s clip.
     */
    private int triggerReward = 800;
    /**
     * Music stream volume read at start. CLOSE restores it before finishing, which undoes any mute
     * made here.
     */
    private int mVolume = 0;
    /**
     * Volume saved when muting so unmuting can put it back; zero means there is nothing to
     * restore.
     */
    private int mTempVolume = 0;

    /**
     * Handler message codes numbered 1 through 9 in sequence. UPDATEVIEW starts playback, GENZIP
     * unpacks the end card, HTML shows it, CLOSE ends the activity and WEBVIEW opens the in-app
     * browser.
     */
    private static final int INITVIEW = 0x001;
    private static final int UPDATEVIEW = INITVIEW + 0x001;
    private static final int GENZIP = UPDATEVIEW + 0x001;
    private static final int HTML = GENZIP + 0x001;
    private static final int CLOSE = HTML + 0x001;
    private static final int TOAST = CLOSE + 0x001;
    private static final int WEBVIEW = TOAST + 0x001;
    private static final int TOAST_DOWNLOAD_FINISHED = WEBVIEW + 0x001;
    private static final int PROGRESS_UPDATE = TOAST_DOWNLOAD_FINISHED + 0x001;


    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread, and every case below runs there.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("LongLogTag")
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "handleMessage-->" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {

                case INITVIEW:
                    break;
                case UPDATEVIEW:
                    updateView();
                    break;
                case GENZIP:
                    gunzip();
                    break;
                case HTML:
                    loadHtml();
                    break;
                case CLOSE:
                    // -1 ends the progress loop before the activity goes away.
                    progress = -1;
                    mHtmlState = false;
                    if (mHouseAdVShowListener != null) {
                        mHouseAdVShowListener.onHtmlEnd(mAdConfigBean);
                    }
                    // Puts back the volume captured in initVariables, so a mute made by the audio
                    // button does not outlive the ad.
                    if (mAudioManager != null) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                mVolume, 0);
                    }
                    finish();
                    break;
                case TOAST:
                    break;
                case WEBVIEW:
                    // The browser WebView is built 2 s after start; until it exists, this message
                    // re-posts itself every 200 ms.
                    if (mWvBrowser == null) {
                        sendEmptyMessageDelayed(WEBVIEW, 200);
                        break;
                    }
                    mWvBrowser.loadUrl(mAdConfigBean.targetUrl);
                    mLoadingPageParentView.setVisibility(View.GONE);
                    mSystemWebViewParentView.setVisibility(View.VISIBLE);
                    break;
                case TOAST_DOWNLOAD_FINISHED:
                    Toast.makeText(getApplicationContext(), "Download finished", Toast.LENGTH_SHORT).show();
                    break;
                case PROGRESS_UPDATE:
                    // Drops any queued copies so that each handled message advances the bar by
                    // exactly one step.
                    removeMessages(PROGRESS_UPDATE);
                    progress = progress + 1;
                    mProgressBarView.setProgress(progress);

                    break;
            }
        }
    };

    /**
     * Builds the event listener and reads the ad config. Only when the config is present does it
     * set up the full-screen window, the views and the download manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate-->" + this);
        mContext = getApplicationContext();
        final long startTime = System.currentTimeMillis();

        // Each callback forwards an ad event in its own way: report URLs from the config go to
        // reportToDsp, and an analytics code and an SDK callback are posted. Start posts 05,
        // clicks 06, end-card close 07, reward 08 and replay 09.
        mHouseAdVShowListener = new HouseAdVShowListener() {
            @Override
            public void onVideoStart(AdConfig adConfigBean) {
                // A null or empty URL list skips reporting; the analytics event and the SDK
                // callback still fire.
                if (adConfigBean.reportDataShowUrls != null && !adConfigBean.reportDataShowUrls.isEmpty()) {
                    for (String url : adConfigBean.reportDataShowUrls) {
                        Log.d(TAG, "onVideoStart url-->" + url);
                        HttpHelper.getInstance().reportToDsp(url);
                    }
                }
                Log.d(TAG, "onVideoStart---------->");
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(),adConfigBean.requestId,adConfigBean.adId,adConfigBean.originalityId,adConfigBean.adUnitId,"05");
                HouseAdVideoSDK.getInstance().onAdShow(HouseAdVideoActivity.this, "");
            }

            @Override
            public void onVideoOver(AdConfig adConfigBean) {
                // Only reports URLs; video end posts no analytics event and no SDK callback.
                if (adConfigBean.reportDataVideoEndUrls != null && !adConfigBean.reportDataVideoEndUrls.isEmpty()) {
                    for (String url : adConfigBean.reportDataVideoEndUrls) {
                        Log.d(TAG, "onVideoOver url-->" + url);
                        HttpHelper.getInstance().reportToDsp(url);
                    }
                }
            }

            @Override
            public void onVideoReward(AdConfig adConfigBean) {
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(),adConfigBean.requestId,adConfigBean.adId,adConfigBean.originalityId,adConfigBean.adUnitId,"08");
                HouseAdVideoSDK.getInstance().onAdReward(HouseAdVideoActivity.this, "");
            }

            @Override
            public void onVideoClick(AdConfig adConfigBean) {
                if (adConfigBean.reportDataClickUrls != null && !adConfigBean.reportDataClickUrls.isEmpty()) {
                    for (String url : adConfigBean.reportDataClickUrls) {
                        Log.d(TAG, "onVideoClick url-->" + url);
                        HttpHelper.getInstance().reportToDsp(url);
                    }
                }
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(),adConfigBean.requestId,adConfigBean.adId,adConfigBean.originalityId,adConfigBean.adUnitId,"06");
                HouseAdVideoSDK.getInstance().onAdClick(HouseAdVideoActivity.this, "");
            }

            @Override
            public void onHtmlStart(AdConfig adConfigBean) {

            }

            @Override
            public void onHtmlEnd(AdConfig adConfigBean) {
                if (adConfigBean.reportHtmlClosetUrls != null && !adConfigBean.reportHtmlClosetUrls.isEmpty()) {
                    for (String url : adConfigBean.reportHtmlClosetUrls) {
                        Log.d(TAG, "onHtmlEnd url-->" + url);
                        HttpHelper.getInstance().reportToDsp(url);
                    }
                }
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(),adConfigBean.requestId,adConfigBean.adId,adConfigBean.originalityId,adConfigBean.adUnitId,"07");
                HouseAdVideoSDK.getInstance().onAdClose(HouseAdVideoActivity.this, "");
            }

            // Uses the same click URLs and code 06 as onVideoClick, so end-card clicks and video
            // clicks are reported alike.
            @Override
            public void onHtmlClick(AdConfig adConfigBean) {
                if (adConfigBean.reportDataClickUrls != null && !adConfigBean.reportDataClickUrls.isEmpty()) {
                    for (String url : adConfigBean.reportDataClickUrls) {
                        Log.d(TAG, "onHtmlClick url-->" + url);
                        HttpHelper.getInstance().reportToDsp(url);
                    }
                }
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(),adConfigBean.requestId,adConfigBean.adId,adConfigBean.originalityId,adConfigBean.adUnitId,"06");
                HouseAdVideoSDK.getInstance().onAdClick(HouseAdVideoActivity.this, "");
            }

            @Override
            public void onVideoReview(AdConfig adConfigBean) {
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(),adConfigBean.requestId,adConfigBean.adId,adConfigBean.originalityId,adConfigBean.adUnitId,"09");
            }

            // Only forwards to the SDK; no URLs or analytics are posted.
            @Override
            public void onPlayFailed(AdConfig adConfigBean) {
                HouseAdVideoSDK.getInstance().onPlayFailed(HouseAdVideoActivity.this, "");
            }
        };

        mAdConfigBean = getIntent().getParcelableExtra(EXTRA_DATA);
        // With no config, everything below is skipped, so no views or handler messages are
        // started.
        if (mAdConfigBean != null) {
            if (mAdConfigBean.jumpType == 0) {
                mDownloadType = "0";
            }

            // Window features must be requested before setContentView, which initViews calls, so
            // this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Volume is read before initViews because the mute icon chosen there depends on
            // mVolume.
            initVariables();
            initViews();
            final long endTime = System.currentTimeMillis();
            Log.d(TAG, "onCrate time-->" + (endTime - startTime));
            // Its content observer is registered in onResume and unregistered in onPause.
            mHouseAdDownloadManager = HouseAdDownloadManager.getInstance(this.getApplicationContext());

            Log.d(TAG, "register complete receiver");
        }
    }


    /**
     * Captures the music stream volume once; it sets the initial mute icon and is restored on
     * CLOSE.
     */
    private void initVariables() {
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * In a FrameLayout, children added later draw on top. The order below therefore puts the
     * browser at the bottom, the end card in the middle and the video on top, and visibility then
     * picks which one shows.
     */
    private void initViews() {
        final long startTime = System.currentTimeMillis();

        mFrameParentView = new FrameLayout(this.getApplicationContext());
        mFrameParentView.setFocusable(true);
        mFrameParentView.requestFocus(View.FOCUS_DOWN);
        mFrameParentView.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mFrameParentView, params);

        mSystemWebViewParentView = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams systemWebViewParentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        systemWebViewParentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFrameParentView.addView(mSystemWebViewParentView, systemWebViewParentParams);

        mLoadingPageParentView = new RelativeLayout(this.getApplicationContext());
        RelativeLayout.LayoutParams loadingPageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingPageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFrameParentView.addView(mLoadingPageParentView, loadingPageParams);

        mVideoParentView = new RelativeLayout(this.getApplicationContext());
        mFrameParentView.addView(mVideoParentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The two WebView layers are filled later by delayed runnables; only the video layer is
        // complete when this returns.
        initVideoView();
        initLoadingPageView();
        initSystemWebView();
        // Posted rather than called directly, so playback starts only after onCreate has returned.
        Message msg = new Message();
        msg.what = UPDATEVIEW;
        mHandler.sendMessage(msg);

        final long endTime = System.currentTimeMillis();
        Log.d(TAG, "initView Time-->" + (endTime - startTime));
    }

    /**
     * Adds the video and four overlays: close at top left, download at bottom left, mute at bottom
     * right and the progress bar along the bottom. The ids set here are what onClick switches on.
     */
    private void initVideoView() {
        mVideoView = new VideoView(this.getApplicationContext());
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoParentView.addView(mVideoView, videoParams);


        StateView closeVideoBtn = new StateView(getApplicationContext());
        closeVideoBtn.setId(android.R.id.closeButton);
        closeVideoBtn.requestFocus();
        closeVideoBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_close.png"), ResourceUtil
                .getResource(getApplicationContext(), "housead_close.png"));

        RelativeLayout.LayoutParams closeVideoBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The value "0" shows the button and wires its click; any other value hides it.
        // closeButton must be non-null, since equals is called on it.
        if (mAdConfigBean.closeButton.equals("0")) {
            closeVideoBtn.setVisibility(View.VISIBLE);
            closeVideoBtn.setOnClickListener(this);
        } else {
            closeVideoBtn.setVisibility(View.GONE);
        }
        mVideoParentView.addView(closeVideoBtn, closeVideoBtnParams);


        StateView downloadBtn = new StateView(getApplicationContext());
        downloadBtn.setId(android.R.id.button1);
        downloadBtn.requestFocus();
        downloadBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_download_button.png"), ResourceUtil
                .getResource(getApplicationContext(), "housead_download_button.png"));
        RelativeLayout.LayoutParams downloadBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downloadBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        downloadBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Same rule as the close button: "0" shows and wires it, anything else hides it.
        if (mAdConfigBean.downloadButton.equals("0")) {
            downloadBtn.setVisibility(View.VISIBLE);
            downloadBtn.setOnClickListener(this);
        } else {
            downloadBtn.setVisibility(View.GONE);
        }

        mVideoParentView.addView(downloadBtn, downloadBtnParams);

        StateView audioBtn = new StateView(getApplicationContext());
        audioBtn.setId(android.R.id.button2);
        audioBtn.setOnClickListener(this);
        audioBtn.requestFocus();
        // Both branches pick the icon the same way, from mVolume. Zero starts in the muted state
        // "on"; anything else starts unmuted as "off".
        if (mAudioManager != null) {
            if (mVolume == 0) {
                audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_mute_on.png"), ResourceUtil
                        .getResource(getApplicationContext(), "housead_mute_on.png"));
                mAudioState = "on";
            } else {
                audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_mute_off.png"), ResourceUtil
                        .getResource(getApplicationContext(), "housead_mute_off.png"));
                mAudioState = "off";
            }
        } else {
            if (mVolume == 0) {
                audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_mute_on.png"), ResourceUtil
                        .getResource(getApplicationContext(), "housead_mute_on.png"));
                mAudioState = "on";
            } else {
                audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_mute_off.png"), ResourceUtil
                        .getResource(getApplicationContext(), "housead_mute_off.png"));
                mAudioState = "off";
            }

        }
        RelativeLayout.LayoutParams audioBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        audioBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        audioBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mVideoParentView.addView(audioBtn, audioBtnParams);


        // Filled by the progress loop with values up to 1000.
        mProgressBarView = new ProgressBarView(getApplicationContext());
        mProgressBarView.setId(android.R.id.progress);
        mProgressBarView.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams progressBarViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mVideoParentView.addView(mProgressBarView, progressBarViewParams);


    }

    /**
     * Builds the end-card WebView 2 s after start and keeps its layer hidden; loadHtml polls until
     * mWvLandingPage exists. JavaScript is enabled so the page can call the bridge that loadHtml
     * attaches.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initLoadingPageView() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingPageParentView.setBackgroundColor(Color.WHITE);
                mWvLandingPage = new WebView(getApplicationContext());
                mWvLandingPage.requestFocus();
                mWvLandingPage.getSettings().setJavaScriptEnabled(true);
                //设置可以支持缩放
                mWvLandingPage.getSettings().setSupportZoom(true);
                mWvLandingPage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWvLandingPage.getSettings().setLoadWithOverviewMode(true);
                //扩大比例的缩放
                mWvLandingPage.getSettings().setUseWideViewPort(true);
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mLoadingPageParentView.addView(mWvLandingPage, webViewParams);
                mLoadingPageParentView.setVisibility(View.GONE);
            }
        }, 2000);

    }

    /**
     * Builds the in-app browser 2 s after start: a URL field at the top (id edit), a back button
     * at the bottom (id button3) and the WebView between them. The plain WebViewClient keeps link
     * navigation inside this WebView instead of handing it to another app.
     */
    private void initSystemWebView() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSystemWebViewParentView.setBackgroundColor(Color.WHITE);
                mWvBrowser = new WebView(getApplicationContext());
                mWvBrowser.requestFocus();
                mWvBrowser.getSettings().setSupportZoom(true);
                mWvBrowser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWvBrowser.getSettings().setLoadWithOverviewMode(true);
                mWvBrowser.getSettings().setUseWideViewPort(true);
                mWvBrowser.setWebViewClient(new WebViewClient());
                RelativeLayout.LayoutParams systemWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // BELOW and ABOVE refer to the ids given to the field and the button added next;
                // RelativeLayout resolves them at layout time.
                systemWebViewParams.addRule(RelativeLayout.BELOW, android.R.id.edit);
                systemWebViewParams.addRule(RelativeLayout.ABOVE, android.R.id.button3);
                mSystemWebViewParentView.addView(mWvBrowser, systemWebViewParams);

                EditText etBrowser = new EditText(getApplicationContext());
                RelativeLayout.LayoutParams etBrowserParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                etBrowserParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                etBrowser.setId(android.R.id.edit);
                etBrowser.setText(mAdConfigBean.targetUrl);
                etBrowser.setTextColor(Color.BLACK);
                mSystemWebViewParentView.addView(etBrowser, etBrowserParams);

                Button btnBrowser = new Button(getApplicationContext());
                btnBrowser.setText("返回");
                RelativeLayout.LayoutParams btnBrowserParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnBrowserParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                btnBrowser.setId(android.R.id.button3);
                // Clicks come back to onClick under the id button3.
                btnBrowser.setOnClickListener(HouseAdVideoActivity.this);

                mSystemWebViewParentView.addView(btnBrowser, btnBrowserParams);
                mSystemWebViewParentView.setVisibility(View.GONE);
            }
        }, 2000);

    }

    /**
     * Starts or restarts playback of the cached file. It shows the video layer, builds the local
     * path, starts the video, reports a start or a replay, and installs the prepared and
     * completion listeners. A failure in path building or start reports onPlayFailed and returns
     * before the listeners are set.
     */
    public void updateView() {
        Log.d(TAG, "updateView--->");
        mVideoParentView.setVisibility(View.VISIBLE);
        if (mLoadingPageParentView != null) {
            mLoadingPageParentView.setVisibility(View.GONE);
        }
        if (mSystemWebViewParentView != null) {
            mSystemWebViewParentView.setVisibility(View.GONE);
        }

        String videoPath = "";
        try {
            // A videoUrl ending in /ads/clip.mp4 gives clip.mp4 under AD_VIDEO_ROOT_PATH. A null
            // videoUrl throws and ends in the catch.
            String videoName = mAdConfigBean.videoUrl.substring(mAdConfigBean.videoUrl.lastIndexOf("/") + 1);
            videoPath = HouseAdVideoConfig.AD_VIDEO_ROOT_PATH + File.separator + videoName;
        } catch (Exception e) {
            e.printStackTrace();

            if (mHouseAdVShowListener != null) {
                mHouseAdVShowListener.onPlayFailed(mAdConfigBean);
            }
            return;
        }

        try {
            mVideoView.setVideoPath(videoPath);
            mVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mHouseAdVShowListener != null) {
                mHouseAdVShowListener.onPlayFailed(mAdConfigBean);
            }
            return;
        }

        if (mHouseAdVShowListener != null) {
            // mReplay is set by the end card's replay call, so a replay reports onVideoReview
            // instead of a second start.
            if (mReplay) {
                mHouseAdVShowListener.onVideoReview(mAdConfigBean);
            } else {
                mHouseAdVShowListener.onVideoStart(mAdConfigBean);
            }

        }
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration is in ms, so a 30000 ms video gives 30 ms per step. A clip shorter than
                // one second gives 0 and is treated as damaged, which skips both the progress loop
                // and the unzip.
                mDelay = mVideoView.getDuration() / 1000;
                if (mDelay != 0) {
                    // A replay restarts the counter from 0 and clears the flag, so the next
                    // prepare counts as a normal one.
                    if (mReplay) {
                        progress = 0;
                        mReplay = false;
                    }
                    progressBarRefresh(mDelay);
                    // The unzip is queued once playback is ready. Handler messages run in order,
                    // so it finishes before the HTML message that completion sends later.
                    Message msg = new Message();
                    msg.what = GENZIP;
                    mHandler.sendMessage(msg);
                } else {
                    if (HouseAdVideoConfig.DEBUG_LOG) {
                        Log.e(TAG, "The video has been damaged");
                    }
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer pMediaPlayer) {
                if (mHouseAdVShowListener != null) {
                    mHouseAdVShowListener.onVideoOver(mAdConfigBean);
                }
                // -1 stops the loop even if the counter has not reached 1000.
                progress = -1;
                Message msg = new Message();
                msg.what = HTML;
                mHandler.sendMessage(msg);
            }
        });


    }

    /**
     * Shows the end card. It waits for the WebView, attaches the JavaScript bridge, finds
     * index.html in the unzipped folder, loads it as a file and switches to the end-card layer. A
     * missing index.html or any exception sends CLOSE instead.
     */
    private void loadHtml() {
        if (mWvLandingPage == null) {
            // Retries every 200 ms until the delayed builder in initLoadingPageView has run.
            mHandler.sendEmptyMessageDelayed(HTML, 200);
            return;
        }
        HouseAdWebViewJavaScriptInterface javaScriptInterface = new HouseAdWebViewJavaScriptInterface(new HouseAdWebViewJavaScriptListener() {

            // Clears the end-card state and marks a replay. mReplayReward stays true, so the loop
            // does not pay the reward again on the second run.
            @Override
            public void onVideoReplay() {
                mPause = false;
                mReplay = true;
                mReplayReward = true;
                mHtmlState = false;
                Message msg = new Message();
                msg.what = UPDATEVIEW;
                mHandler.sendMessage(msg);
            }

            // Handles the end card's download action. An installed package with a deep link takes
            // priority; otherwise targetUrl is used according to jumpType. Most paths end in
            // CLOSE, but type 3 keeps the activity open and the mobile-network dialog closes it
            // once answered.
            @Override
            public void onDownloadClick() {
                mSystemWebViewParentView.setVisibility(View.GONE);
                Log.d(TAG, "onDownloadClick    jumpType-->" + mAdConfigBean.jumpType);

                // getApplicationInfo throws NameNotFoundException when the package is absent. That
                // skips the deep link and falls through to the jumpType handling below.
                if (!TextUtils.isEmpty(mAdConfigBean.deepLink)&&!TextUtils.isEmpty(mAdConfigBean.packageName)) {
                    try {
                        PackageManager packageManager = getPackageManager();
                        // The same lookup is made on both sides of API 24, where the flag constant
                        // changed name.
                        if (Build.VERSION.SDK_INT < 24) {
                            packageManager.getApplicationInfo(mAdConfigBean.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        } else {
                            packageManager.getApplicationInfo(mAdConfigBean.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                        }
                        Log.d(TAG, "deepLinkUri-->" + mAdConfigBean.deepLink);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdConfigBean.deepLink));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception  e){
                            Log.e(TAG, "not found support this protocol:" + mAdConfigBean.deepLink);
                            e.printStackTrace();
                        }

                        // A deep link that cannot be opened is only logged; CLOSE and the click
                        // report still follow.
                        Message msg = new Message();
                        msg.what = CLOSE;
                        mHandler.sendMessage(msg);

                        if (mHouseAdVShowListener != null) {
                            mHouseAdVShowListener.onVideoClick(mAdConfigBean);
                        }
                        return;
                    } catch (PackageManager.NameNotFoundException pE) {
                        pE.printStackTrace();
                    }
                }else{
                    Log.d(TAG,"AdInfo deeplink or packageName is empty");
                }


                boolean asked = false; // the mobile-network dialog closes the end card once answered
                if (mAdConfigBean.targetUrl != null) {
                    if (mAdConfigBean.jumpType == 0) {
                        // Type 0 downloads through startDownloadApk, whose result says whether a
                        // dialog now owns the closing.
                        asked = startDownloadApk(mAdConfigBean.targetUrl);

                    } else if (1 == mAdConfigBean.jumpType) {
                        try {
                            // Here targetUrl holds a package name. The catch falls back to the
                            // store's web page when no app handles market links.
                            String url = "market://details?id=" + mAdConfigBean.targetUrl;
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            if (HouseAdVideoConfig.DEBUG_LOG) {
                                Log.v(TAG, "jump to application market in html5： " + url);
                            }
                        } catch (ActivityNotFoundException e) {
                            // 未安装应用市场时打开网页版
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + mAdConfigBean.targetUrl)));
                        }

                    } else if (2 == mAdConfigBean.jumpType) {

                        try {
                            // Type 2 opens targetUrl in another app; a failure is only logged.
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(mAdConfigBean.targetUrl)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (3 == mAdConfigBean.jumpType) {
                        // The WEBVIEW case loads targetUrl into the in-app browser and shows it;
                        // the return skips the CLOSE below.
                        Message msg = new Message();
                        msg.what = WEBVIEW;
                        mHandler.sendMessage(msg);
                        // the activity stays: the browser's back button shows the end card again
                        if (mHouseAdVShowListener != null) {
                            mHouseAdVShowListener.onHtmlClick(mAdConfigBean);
                        }
                        return;
                    } else if (7 == mAdConfigBean.jumpType) {
                        // Type 7 downloads like type 0; only mDownloadType differs between them.
                        asked = startDownloadApk(mAdConfigBean.targetUrl);
                    }
                }

                if (mHouseAdVShowListener != null) {
                    mHouseAdVShowListener.onHtmlClick(mAdConfigBean);
                }
                // While the dialog is up, its buttons send CLOSE because mHtmlState is true.
                // Sending CLOSE now would finish the activity while the dialog still waits for an
                // answer.
                if (!asked) {
                    mHandler.sendEmptyMessage(CLOSE);
                }

            }

            @Override
            public void onAdClose() {
                Message msg = new Message();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);

            }
        });

        // The page reaches the three callbacks above under this JavaScript object name.
        mWvLandingPage.addJavascriptInterface(javaScriptInterface, "ValretixNativeObject");

        try {

            // The folder name comes from AdUtil.getFileNameByUrl, the same name gunzip builds its
            // target folder from. If the folder is missing, listFiles returns null, the loop
            // throws and the catch sends CLOSE.
            File file = new File(HouseAdVideoConfig.AD_HTML_ROOT_PATH + "/" + AdUtil.getFileNameByUrl(mAdConfigBean.htmlUrl));

            File targetFile = null;
            File[] fileList = file.listFiles();
            // Searches the folder and one level of subfolders for index.html. The inner break
            // leaves only the inner loop, so a later entry can replace an earlier match.
            for (int i = 0; i < fileList.length; i++) {
                if ("index.html".equals(fileList[i].getName())) {
                    targetFile = new File(fileList[i].getPath());
                    break;
                } else {
                    if (fileList[i].isDirectory()) {
                        File[] subFiles = fileList[i].listFiles();
                        for (int j = 0; j < subFiles.length; j++) {
                            if ("index.html".equals(subFiles[j].getName())) {
                                targetFile = new File(subFiles[j].getPath());
                                break;
                            }
                        }
                    }
                }
            }
            if (targetFile != null && targetFile.exists()) {
                // Once the page finishes loading, the page's replayButton function is called
                // through a javascript: URL.
                mWvLandingPage.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (HouseAdVideoConfig.DEBUG_LOG) {
                            Log.v(TAG, "load javascript");
                        }
                        mWvLandingPage.loadUrl("javascript:replayButton()");
                    }
                });

                mWvLandingPage.loadUrl("file://" + targetFile.getPath());
                // Marks the end card as showing; onResume, the dialog buttons and the browser's
                // back button read this flag.
                mHtmlState = true;
                mVideoParentView.setVisibility(View.GONE);
                mLoadingPageParentView.setVisibility(View.VISIBLE);
                mSystemWebViewParentView.setVisibility(View.GONE);
            } else {
                if (HouseAdVideoConfig.DEBUG_LOG) {
                    Log.e(TAG, "lost index html");
                }
                Message msg = new Message();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            mHtmlState = false;
            Message msg = new Message();
            msg.what = CLOSE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on a pool thread. Unless mPause is set, it adds one step every delay ms, and it fires
     * the reward once at step 800 if the video layer is visible and this is not a replay. At 30 ms
     * per step, the reward comes after 24 s.
     */
    private void progressBarRefresh(final long delay) {

        ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute((new Runnable() {
            @Override
            public void run() {
                // The condition reduces to progress below 1000 and not -1. Writing -1 from any
                // thread ends the loop after its current sleep.
                while (progress <= 1000 && progress != 1000 && progress != -1) {//progress == 1000 时播放结束，progressbar不再更新；progress == -1 时退出循环
                    if (!mPause) {
                        progress = progress + 1;
                        mProgressBarView.setProgress(progress);
                        try {
                            Thread.sleep(delay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The check is an exact equality, so the reward fires only on the step
                        // that makes the counter 800.
                        if (progress == triggerReward && mVideoParentView.getVisibility() == View.VISIBLE && !mReplayReward) {
                            if (HouseAdVideoConfig.DEBUG_LOG) {
                                Log.v(TAG, "progressbar trigger reward");
                            }
                            if (mHouseAdVShowListener != null) {
                                mHouseAdVShowListener.onVideoReward(mAdConfigBean);
                            }

                            Message msg = new Message();
                            msg.what = TOAST;
                            mHandler.sendMessage(msg);
                        }
                    }

                }
            }
        }));

    }

    /**
     * Acts only when the end card is not showing: it seeks to the saved position, restarts
     * playback and restores the saved counter. The progress loop itself is started only from
     * onPrepared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "桌面切回继续播放" + progressTemp);
        if (!mHtmlState) {
            if (mVideoView != null && !mVideoView.isPlaying()) {
                mVideoView.seekTo(currentPlayTime);
                mVideoView.start();
                progress = progressTemp;

            }
        }

        // This registration pairs with the unregistration in onPause.
        if (mHouseAdDownloadManager != null) {
            mHouseAdDownloadManager.registerContentObserver();
        }
    }

    /**
     * Saves the position and the counter, then sets progress to -1, which stops the loop while the
     * activity is away. If the video is not playing, nothing is saved and progress is left as it
     * is.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (HouseAdVideoConfig.DEBUG_LOG) {
            Log.v(TAG, "relativelayout onWindowVisibilityChanged");
        }

        if (mVideoView != null && mVideoView.isPlaying()) {
            currentPlayTime = mVideoView.getCurrentPosition();
            mVideoView.pause();
            // The counter is scaled to 0–1000 and then 50 is added: pausing at 12000 of 30000 ms
            // gives 400 + 50 = 450.
            progressTemp = (int) ((((float) currentPlayTime) / mVideoView.getDuration()) * 1000);

            progressTemp = progressTemp + 50;

            progress = -1;
        }

        if (mHouseAdDownloadManager != null) {
            mHouseAdDownloadManager.unregisterContentObserver();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is ignored; the activity finishes only through the CLOSE message.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Dispatches by the ids set when the views were built: button1 is download, button2 mute,
     * button3 the browser's back button and closeButton close.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                downloadVideo();
                break;
            case android.R.id.button2:
                voiceControl((StateView) v);
                break;
            case android.R.id.button3:
                // mPause is set when the browser was opened from the video, so back resumes
                // playback there; from the end card, back shows the end card again.
                if (mPause) {
                    mPause = false;
                    mVideoView.start();
                    mVideoParentView.setVisibility(View.VISIBLE);
                    mLoadingPageParentView.setVisibility(View.GONE);
                } else if (mHtmlState) {
                    mLoadingPageParentView.setVisibility(View.VISIBLE);
                }
                mSystemWebViewParentView.setVisibility(View.GONE);
                break;
            case android.R.id.closeButton:
                closeVideo((StateView) v);
                break;
        }
    }

    /**
     * Toggles mute on the music stream. At volume 7, muting stores 7 in mTempVolume and sets 0,
     * and unmuting sets 7 again. If the ad started muted, mTempVolume is 0 and unmuting changes
     * only the icon.
     */
    private void voiceControl(StateView audioBtn) {

        if ("on".equals(mAudioState)) {
            audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_mute_off.png"), ResourceUtil
                    .getResource(getApplicationContext(), "housead_mute_off.png"));
            mAudioState = "off";
            if (mTempVolume != 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mTempVolume, 0);
            }
        } else if ("off".equals(mAudioState)) {
            mTempVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_mute_on.png"), ResourceUtil
                    .getResource(getApplicationContext(), "housead_mute_on.png"));
            mAudioState = "on";
        }
    }

    /**
     * Handles the video's download button with the same deep-link check, then branches on
     * jumpType. Types 1 and 2 leave the app and close, type 3 pauses into the in-app browser, and
     * types 0 and 7 download. Every path reports onVideoClick except type 3 with an empty
     * targetUrl.
     */
    private void downloadVideo() {
        if (!TextUtils.isEmpty(mAdConfigBean.deepLink) &&!TextUtils.isEmpty(mAdConfigBean.packageName)) {
            try {
                PackageManager packageManager = getPackageManager();
                if (Build.VERSION.SDK_INT < 24) {
                    packageManager.getApplicationInfo(mAdConfigBean.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                } else {
                    packageManager.getApplicationInfo(mAdConfigBean.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                }
                Log.d(TAG, "deepLinkUri-->" + mAdConfigBean.deepLink);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdConfigBean.deepLink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception  e){
                    Log.e(TAG, "not found support this protocol:" + mAdConfigBean.deepLink);
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);

                if (mHouseAdVShowListener != null) {
                    mHouseAdVShowListener.onVideoClick(mAdConfigBean);
                }
                return;
            } catch (PackageManager.NameNotFoundException pE) {
                pE.printStackTrace();
            }
        }else{
            Log.d(TAG,"AdInfo deeplink or packageName is empty");
        }


        if (mAdConfigBean.targetUrl != null) {
            if (mAdConfigBean.jumpType == 0) {
                // The result is ignored here. The end card is not showing, so the dialog buttons
                // resume the video instead of closing.
                startDownloadApk(mAdConfigBean.targetUrl);

            } else if (1 == mAdConfigBean.jumpType) {
                try {
                    String url = "market://details?id=" + mAdConfigBean.targetUrl;
                    if (HouseAdVideoConfig.DEBUG_LOG) {
                        Log.v(TAG, "jump to application market： " + url);
                    }
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // 未安装应用市场时打开网页版
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + mAdConfigBean.targetUrl)));
                }

                Message msg = new Message();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);

                // Type 1 posts code 12, type 2 code 11 and type 3 code 10, besides the click
                // report at the end.
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(), mAdConfigBean.requestId, mAdConfigBean.adId, mAdConfigBean.originalityId, mAdConfigBean.adUnitId, "12");

            } else if (2 == mAdConfigBean.jumpType) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(mAdConfigBean.targetUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(), mAdConfigBean.requestId, mAdConfigBean.adId, mAdConfigBean.originalityId, mAdConfigBean.adUnitId, "11");
            } else if (3 == mAdConfigBean.jumpType) {
                // An empty URL returns before the click is reported.
                if (TextUtils.isEmpty(mAdConfigBean.targetUrl)) {
                    Log.d(TAG, "diy browser targeturl is null");
                    return;
                }
                // Pausing with mPause set lets the browser's back button resume playback. The
                // layers are switched here, and again by the WEBVIEW case once the browser exists.
                mVideoView.pause();
                mPause = true;
                mHandler.sendEmptyMessage(WEBVIEW);
                mVideoParentView.setVisibility(View.GONE);
                mLoadingPageParentView.setVisibility(View.GONE);
                mSystemWebViewParentView.setVisibility(View.VISIBLE);

                AnalysisBuilder.getInstance().postEvent(getApplicationContext(), mAdConfigBean.requestId, mAdConfigBean.adId, mAdConfigBean.originalityId, mAdConfigBean.adUnitId, "10");
            } else if (7 == mAdConfigBean.jumpType) {
                startDownloadApk(mAdConfigBean.targetUrl);
            }
        }

        if (mHouseAdVShowListener != null) {
            mHouseAdVShowListener.onVideoClick(mAdConfigBean);
        }


    }

    /**
     * Skips the rest of the video. It swaps the icon, stops the progress loop and playback, and
     * goes straight to the end card without going through the completion listener.
     */
    private void closeVideo(StateView pCloseBtn) {

        pCloseBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "housead_close_end.png"), ResourceUtil
                .getResource(getApplicationContext(), "housead_close_end.png"));
        progress = -1;
        mVideoView.stopPlayback();
        Message msg = new Message();
        msg.what = HTML;
        mHandler.sendMessage(msg);
    }

    /** True when a dialog asks first (mobile network); its answer goes on. */
    private boolean startDownloadApk(final String url) {
        // An empty URL does nothing and returns false. Network type 1 starts the download at once,
        // type 0 pauses playback and asks first, and any other value only shows an error toast.
        if (!TextUtils.isEmpty(url)) {
            if (1 == ContextUtil.getNetworkTypeInt(getApplicationContext())) {
                downloadEvent(mAdConfigBean);
            } else if (ContextUtil.getNetworkTypeInt(getApplicationContext()) == 0) {
                // 移动网络下先询问用户是否继续下载
                if (mVideoView.isPlaying()) {
                    // Setting mPause also halts the progress loop while the dialog is up.
                    mPause = true;
                    mVideoView.pause();
                }
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("警告").setMessage("当前网络环境为移动网络，下载需要消耗流量，是否继续下载？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPause = false;
                        // When the end card is showing, the answer closes the activity; during the
                        // video it resumes playback.
                        if (mHtmlState) {
                            mHandler.sendEmptyMessage(CLOSE);
                        } else {
                            mVideoView.start();
                        }
                        dialog.dismiss();

                        // The download starts only on the positive answer, after the pause state
                        // has been restored.
                        downloadEvent(mAdConfigBean);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPause = false;
                        if (mHtmlState) {
                            mHandler.sendEmptyMessage(CLOSE);
                        } else {
                            mVideoView.start();
                        }
                        dialog.dismiss();
                    }
                }).create();
                // Neither back nor an outside touch dismisses the dialog, so the user must answer
                // with one of its two buttons.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "network error", Toast.LENGTH_SHORT).show();
            }

        }
        return false;
    }

    /**
     * Hands the config and mDownloadType to the download service. runOnUiThread keeps the toast on
     * the main thread, whichever thread made the call.
     */
    private void downloadEvent(final AdConfig adConfigBean) {
        ServiceLauncher.getInstance().download(mContext, adConfigBean, mDownloadType);
        if (mDownloadType.equals("1")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(adConfigBean.adName)) {
                        Toast.makeText(HouseAdVideoActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HouseAdVideoActivity.this, "开始下载  " + adConfigBean.adName, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Unpacks the end-card package into a folder named by AdUtil.getFileNameByUrl under
     * AD_HTML_ROOT_PATH. The package file is found there by the last segment of htmlUrl. It runs
     * on the main thread from the GENZIP message.
     */
    private void gunzip() {


        try {

            // A rar extension is only logged, not rejected; the unzip below is still attempted.
            if ("rar".equals(AdUtil.getFileFormat(mAdConfigBean.htmlUrl))) {
                if (HouseAdVideoConfig.DEBUG_LOG) {
                    Log.e(TAG, "The package should be zip instead of rar");
                }
            }

            File file = new File(HouseAdVideoConfig.AD_HTML_ROOT_PATH + mAdConfigBean.htmlUrl.substring(mAdConfigBean.htmlUrl.lastIndexOf("/") + 1));

            if (file.exists()) {
                File zipFiles = new File(HouseAdVideoConfig.AD_HTML_ROOT_PATH + mAdConfigBean.htmlUrl.substring(mAdConfigBean.htmlUrl.lastIndexOf("/") + 1) + "/");
                if (!zipFiles.exists() && !zipFiles.isDirectory()) {
                    zipFiles.mkdirs();
                }
                // 开始解压
                ZipUtil.upZipFile2(file, HouseAdVideoConfig.AD_HTML_ROOT_PATH + AdUtil.getFileNameByUrl(mAdConfigBean.htmlUrl) + "/");
            } else {
                // A missing package is only logged. loadHtml later finds no index.html and sends
                // CLOSE.
                if (HouseAdVideoConfig.DEBUG_LOG) {
                    Log.e(TAG, "lost the zip");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (HouseAdVideoConfig.DEBUG_LOG) {
                Log.e(TAG, "failed to up zip");
            }
        }
    }


}
