/*
 * Plays a rewarded video ad fullscreen in landscape. The caller must hand over the listener, ad
 * data and tracker through static setters before starting the activity, and the extras supply the
 * video path, landing page and flags. Once the video is prepared, playback starts, a
 * once-per-second countdown runs and, when the close option is on, the close button turns usable
 * after five seconds. On completion the reward is reported, and then either the landing page opens
 * in AppActivity or the last video frame stays on screen under a pulsing action button. Each
 * tracking event is the ad's eventUrl with its `_PBACT_` placeholder replaced by an event name.
 */
package org.lorrilio.adcore.ads;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.internal.AdCoreUtils;
import org.lorrilio.adcore.ads.internal.SkipButton;
import org.lorrilio.adcore.ads.internal.VideoPlayerView;
import org.lorrilio.adcore.ads.internal.CrossIconView;
import org.lorrilio.adcore.ads.internal.nuts.EncodedImages;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.ads.render.AdRenderer;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.TrackingCallback;
import org.lorrilio.adcore.utils.AdUtils;
import org.lorrilio.ads.AppActivity;

/**
 * The static fields carry state from the launching code into the activity, so every live instance
 * in the process shares them, and onDestroy clears them.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class RewardedAdActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Set to true in onCreate and to false in onDestroy, so isADActivityOpening reports whether an
     * instance currently exists.
     */
    private static AtomicBoolean adActivityOpening = new AtomicBoolean(false);
    /**
     * Nulled after a close, a landing-page handoff or a destroy-time close report, so later paths
     * cannot report the same ad again.
     */
    private static RewardedVideoAdAdapterListener adapterListener;
    /**
     * Every tracking path reads eventUrl from this object without a null check, so setData must be
     * called before launch.
     */
    private static RenderAd renderAd;
    private static AdRenderer viewabilityTracker;
    TextView countdownView;
    int durationSeconds;
    /**
     * Set in onCompletion. Until it is true, the back key is consumed and onError still reports;
     * it also keeps the reward from being sent twice.
     */
    boolean videoCompleted;
    VideoPlayerView videoView;
    /**
     * Read from the "end_time" extra, defaulting to 0. The play-start event sends now minus this
     * value as ext1, for example 1200 when the video starts 1.2 s after that time.
     */
    private long endTime;
    private String videoPath;
    private String landingPageUrl;
    private String trackingUrl;
    private MediaPlayer mediaPlayer;
    private Bitmap frameBitmap;
    /**
     * Captured in onPause and used both to resume and as the ext1 position on close or error. It
     * is set to -1 after completion so that onResume does not seek a stopped player.
     */
    private int savedPosition;
    private int durationMillis;
    private RelativeLayout rootLayout;
    private ImageView frameView;
    private boolean voiceOn = true;
    private boolean showClose = false;
    private SkipButton actionButton;
    /**
     * Drives the countdown. It shows durationMillis/1000 - count and reschedules itself while
     * count < durationMillis/1000 + 1. For a duration of 15500 ms it shows 15 down to 0 over 16
     * ticks; the 17th message takes the else branch and does not reschedule, so the ticking stops.
     */
    Handler handler =
            new Handler(Looper.getMainLooper()) {
                private short count;

                @Override
                public void handleMessage(Message msg) {
                    if (count < durationMillis / 1000 + 1) {
                        countdownView.setText(Integer.toString(durationMillis / 1000 - count));
                        // Clearing pending what-0 messages first keeps at most one tick queued.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 1000);
                        count++;
                    } else {
                        // Without a landing page the button is shown by onCompletion instead,
                        // together with the end frame.
                        if (!TextUtils.isEmpty(landingPageUrl)) {
                            actionButton.setVisibility(View.VISIBLE);
                            // Pulses the button's opacity between 0.6 and 0.8 with no end.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(actionButton, View.ALPHA, 0.6f, 0.7f, 0.8f, 0.7f, 0.6f);
                            animator.setRepeatMode(ValueAnimator.REVERSE);//循环模式
                            animator.setRepeatCount(ValueAnimator.INFINITE);   //次数
                            animator.start();
                        }
                    }
                }
            };
    /**
     * Stays null unless the "is_show_close" extra is true.
     */
    View closeButton = null;

    public static boolean isADActivityOpening() {
        return adActivityOpening.get();
    }

    /**
     * The setters must run before the activity starts, because onCreate and onPrepared read these
     * fields directly.
     */
    public static void setAdapter(RewardedVideoAdAdapterListener listener) {
        adapterListener = listener;
    }

    public static void setData(RenderAd ad) {
        renderAd = ad;
    }

    public static void setVO(AdRenderer renderer) {
        viewabilityTracker = renderer;
    }

    /**
     * The extras are read before super.onCreate, and the window flags are set before
     * setContentView, as Android requires. Any exception during setup finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            adActivityOpening.set(true);
            new AdCoreUtils();
            Intent intent = getIntent();
            rootLayout = new RelativeLayout(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            endTime = intent.getLongExtra("end_time", 0);
            videoPath = intent.getStringExtra("video_path");
            landingPageUrl = intent.getStringExtra("landing_page_url");
            intent.getStringExtra("click_path");
            voiceOn = intent.getBooleanExtra("is_voice_on", true);
            showClose = intent.getBooleanExtra("is_show_close", false);

            // initAllView runs after super.onCreate, since it builds views with this activity as
            // their context.
            super.onCreate(savedInstanceState);
            initAllView();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The fullscreen window flag, set as both value and mask.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Attaches the tree that initAllView filled.
            setContentView(rootLayout);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Builds every view inside rootLayout; the order of adding sets the stacking. The frame image
     * is at the bottom, the video over it, then the close button (top-right), the countdown
     * (bottom-left) and the action button (bottom-right).
     */
    public void initAllView() {
        frameView = new ImageView(this);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(frameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = new VideoPlayerView(this);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        // The activity itself receives prepare, completion and error events, so the playback flow
        // goes through onPrepared, onCompletion and onError.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        rootLayout.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (showClose) {
            closeButton = new CrossIconView(this, Color.WHITE, true, Color.DKGRAY);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(AdUtils.dipToPx(this, 30.0F),AdUtils.dipToPx(this, 30.0F));
            // setMargins takes pixels, so this margin is 10 px rather than 10 dp.
            closeParams.setMargins(0, 10, 10, 0);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Reports the close, nulls the listener so onDestroy does not report it again, sends
            // an rv.close event and finishes.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterListener != null) {
                        adapterListener.onAdClosed(null);
                    }
                    adapterListener = null;
                    // ext1 takes the full duration if the video completed, else the position saved
                    // at pause, else the live position. For example, a close at 4.2 s with no
                    // pause sends ext1=4200. Without the placeholder the URL is sent unchanged.
                    trackingUrl = renderAd.eventUrl;
                    if (trackingUrl.contains("_PBACT_")) {
                        trackingUrl = trackingUrl.replace("_PBACT_", "rv.close");
                        trackingUrl = trackingUrl + "&ext1=";
                        if (videoCompleted) {
                            trackingUrl = trackingUrl + durationMillis;
                        } else {
                            if (savedPosition > 0) {
                                trackingUrl = trackingUrl + savedPosition;
                            } else {
                                if (videoView != null) {
                                    trackingUrl = trackingUrl + videoView.getCurrentPosition();
                                }
                            }
                        }
                    }
                    HttpTaskQueue.getInstance().sendRequest(trackingUrl, new TrackingCallback(RewardedAdActivity.this));
                    finish();
                }
            });
            rootLayout.addView(closeButton, closeParams);
            // The button stays transparent and unclickable until onPrepared's five-second delayed
            // task enables it.
            closeButton.setClickable(false);
            closeButton.setAlpha(0f);
        }

        // Decodes the bundled countdown background into frameBitmap; releaseResources recycles it
        // later.
        byte[] imageBytes = Base64.decode(EncodedImages.countdownBackground, Base64.NO_WRAP);
        frameBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        countdownView = new TextView(this);
        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(AdUtils.dipToPx(this, 30.0F),
                AdUtils.dipToPx(this, 30.0F));
        textLayout.setMargins(10, 0, 0, 10);
        textLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            countdownView.setBackground(new BitmapDrawable(getResources(), frameBitmap));
        } else {
            countdownView.setBackgroundDrawable(new BitmapDrawable(frameBitmap));
        }
        // An alpha of 125 out of 255 makes the countdown backdrop about half transparent.
        countdownView.getBackground().setAlpha(125);
        countdownView.setTextColor(Color.WHITE);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        rootLayout.addView(countdownView, textLayout);

        actionButton = new SkipButton(this);
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(AdUtils.dipToPx(this, 110.0F),
                AdUtils.dipToPx(this, 35.0F));
        buttonLayout.setMargins(0, 0, 10, 10);
        actionButton.setFillColor(Color.parseColor("#ffa200"));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setStroke(2, Color.parseColor("#643605"));
        // Dark gray text while selected or pressed, the given color otherwise
        int textColor = Color.parseColor("#643605");
        // Clickable with a state-dependent text colour when a colour is set, otherwise not
        // clickable.
        if (textColor != 0) {
            actionButton.setClickable(true);
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_pressed},
                    new int[0]};
            actionButton.setTextColor(new ColorStateList(states, new int[]{Color.DKGRAY, Color.DKGRAY, textColor}));
        } else {
            actionButton.setClickable(false);
        }
        actionButton.setCornerRadius(30, 30, 30, 30);
        actionButton.getPaint().setFakeBoldText(true);
        actionButton.setText("马上试玩");

        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(actionButton, buttonLayout);
        // INVISIBLE keeps the button's place in the layout. The countdown's end or onCompletion
        // makes it visible.
        actionButton.setVisibility(View.INVISIBLE);
        // A click only reports to the listener and the tracker; the activity stays open.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterListener != null) {
                    adapterListener.onAdClicked(null);
                }
                if (viewabilityTracker != null) {
                    viewabilityTracker.onAdClick(view);
                }
            }
        });
    }

    /**
     * The close report happens here only when there is no landing page. With one, the close button
     * or the handoff in onCompletion nulls the listener first. Clearing the statics means the next
     * launch must set them again.
     */
    @Override
    public void onDestroy() {
        adActivityOpening.set(false);
        if (TextUtils.isEmpty(landingPageUrl)) {
            if (adapterListener != null) {
                adapterListener.onAdClosed(null);
                adapterListener = null;
            }
        }
        renderAd = null;
        viewabilityTracker = null;
        releaseResources();
        super.onDestroy();
    }

    /**
     * The first preparation starts playback, tracking, the countdown and the close timer. A later
     * preparation only swaps in the new player and does not restart any of these.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A muted start sets volume 0; otherwise both channels play at 0.4.
        if (!voiceOn) {
            mp.setVolume(0.0F, 0.0F);
        } else {
            mp.setVolume(0.4F, 0.4F);
        }
        // On a repeat preparation the stored player is released and replaced by the new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = mp;
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                }
            });
        } else {
            // Media: video was started
            durationMillis = mp.getDuration();
            // Integer division floors the value, so 15500 ms shows as 15.
            durationSeconds = durationMillis / 1000;
            countdownView.setText(durationSeconds + "");
            mediaPlayer = mp;
            videoView.start();
            // The rv.play.start event carries the time elapsed since the "end_time" extra.
            trackingUrl = renderAd.eventUrl;
            if (trackingUrl.contains("_PBACT_")) {
                trackingUrl = trackingUrl.replace("_PBACT_", "rv.play.start");
                trackingUrl = trackingUrl + "&ext1=" + (System.currentTimeMillis() - endTime);
            }
            HttpTaskQueue.getInstance().sendRequest(trackingUrl, new TrackingCallback(RewardedAdActivity.this));

            // The first tick comes one second after preparation.
            handler.sendEmptyMessageDelayed(0, 1000);

            // Posted on the button, not on handler: each countdown tick clears handler's what-0
            // messages, and a posted Runnable is one of them.
            if (showClose) {
                closeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.requestFocus();
                        closeButton.setClickable(true);
                        closeButton.setAlpha(1f);
                    }
                }, 5000);
            }

            if (adapterListener != null) {
                adapterListener.onVideoStarted(null);
            }
            if (viewabilityTracker != null) {
                // The tracker is given the root layout to measure exposure.
                viewabilityTracker.scheduleExposure(rootLayout);
            }
        }
        // Keeps the screen awake while the current player plays.
        mediaPlayer.setScreenOnWhilePlaying(true);
    }

    /**
     * Reports a video error only before completion, with the current position as ext1. It always
     * releases and finishes. Returning true marks the error as handled, as MediaPlayer's contract
     * defines.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!videoCompleted) {
            if (adapterListener != null) {
                adapterListener.onVideoError(null);
            }
            trackingUrl = renderAd.eventUrl;
            if (trackingUrl.contains("_PBACT_")) {
                trackingUrl = trackingUrl.replace("_PBACT_", "rv.videoError");
                trackingUrl = trackingUrl + "&ext1=";
                if (videoCompleted) {
                    trackingUrl = trackingUrl + durationMillis;
                } else if (savedPosition > 0) {
                    trackingUrl = trackingUrl + savedPosition;
                } else if (videoView != null) {
                    trackingUrl = trackingUrl + videoView.getCurrentPosition();
                }
            }
            HttpTaskQueue.getInstance().sendRequest(trackingUrl, new TrackingCallback(RewardedAdActivity.this));
        }
        releaseResources();
        finish();
        return true;
    }

    /**
     * Each resource is nulled after release, so a second call, such as from onDestroy after
     * onError, skips what is already gone. Exceptions are swallowed.
     */
    private void releaseResources() {
        try {
            if (handler != null) {
                // A null token removes every pending countdown tick.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (countdownView != null) {
                // The background is taken before it is detached so that its bitmap can be recycled
                // afterwards.
                Drawable background = countdownView.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    countdownView.setBackground(null);
                } else {
                    countdownView.setBackgroundDrawable(null);
                }
                if (background instanceof BitmapDrawable) {
                    // Recycles the bitmap that backs the countdown background.
                    frameBitmap = ((BitmapDrawable) background).getBitmap();
                    if (frameBitmap != null) {
                        frameBitmap.recycle();
                        frameBitmap = null;
                    }
                }
                countdownView = null;
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Back is consumed until the video completes; after that it follows the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!videoCompleted) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports the reward once and sends rv.play.end with the full duration as ext1, then either
     * hands off to the landing page or shows the end frame.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (adapterListener != null) {
            if (!videoCompleted) {
                adapterListener.onRewarded(null, null);
                trackingUrl = renderAd.eventUrl;
                if (trackingUrl.contains("_PBACT_")) {
                    trackingUrl = trackingUrl.replace("_PBACT_", "rv.play.end");
                    trackingUrl = trackingUrl + "&ext1=" + durationMillis;
                }
                HttpTaskQueue.getInstance().sendRequest(trackingUrl, new TrackingCallback(RewardedAdActivity.this));
            }
        }
        videoCompleted = true;
        // With a landing page, an rv.lp event is sent and the ad data and listener move to
        // AppActivity. That activity starts, and this one finishes, only if AppActivity is not
        // already opening; otherwise this one stays up.
        if (!TextUtils.isEmpty(landingPageUrl)) {
            trackingUrl = renderAd.eventUrl;
            if (trackingUrl.contains("_PBACT_")) {
                trackingUrl = trackingUrl.replace("_PBACT_", "rv.lp");
            }
            HttpTaskQueue.getInstance().sendRequest(trackingUrl, new TrackingCallback(RewardedAdActivity.this));
            Intent intent = new Intent(RewardedAdActivity.this, AppActivity.class);
            intent.putExtra("ADEAZ_DATA_FULL", AdUtils.isFullscreen(RewardedAdActivity.this));
            // The landing page is asked to open in portrait, even though this activity is forced
            // to landscape.
            intent.putExtra("ADEAZ_DATA_ORI", Configuration.ORIENTATION_PORTRAIT);
            intent.putExtra("ADEAZ_DATA_URL", landingPageUrl);
            AppActivity.setData(renderAd);
            AppActivity.setAdapter(adapterListener);
            if (!AppActivity.isAppActivityOpening()) {
                startActivity(intent);
                finish();
                if (adapterListener != null) {
                    adapterListener.onAdOpened(null);
                }
                adapterListener = null;
            }

        } else {
            // With no landing page, the frame at the video's end becomes a still image.
            // getFrameAtTime takes microseconds, so 15500 ms becomes 15,500,000 µs, and
            // OPTION_CLOSEST picks the nearest frame.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            frameBitmap = retriever.getFrameAtTime(durationMillis * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            try {
                retriever.release();
            } catch (Exception e) {
            }
            frameView.setImageBitmap(frameBitmap);
            videoView.setVisibility(View.GONE);
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // -1 keeps onResume from seeking, because the player is gone.
            savedPosition = -1;
            actionButton.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(actionButton, View.ALPHA, 0.6f, 0.7f, 0.8f, 0.7f, 0.6f);
            animator.setRepeatMode(ValueAnimator.REVERSE);//循环模式
            animator.setRepeatCount(ValueAnimator.INFINITE);   //次数
            animator.start();

        }
    }

    /**
     * Saves the position before pausing so that onResume can seek back. Every pause reports
     * leaving the application.
     */
    @Override
    public void onPause() {
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (adapterListener != null) {
            adapterListener.onAdLeftApplication(null);
        }
        super.onPause();
    }

    /**
     * Seeks only when a positive position was saved and the video still exists. On the first
     * resume the position is 0, and playback waits for onPrepared.
     */
    @Override
    public void onResume() {
        if (savedPosition > 0 && videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
        super.onResume();
    }
}
