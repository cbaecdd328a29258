/*
 * Builds one ad inside a caller-supplied RelativeLayout as an HTML WebView, a static or GIF image,
 * or a feed/video layout, and reports display, exposure and click tracking URLs through
 * HttpTaskQueue. The constructor picks the shared layoutParams from viewType, and each render
 * method adds its views with them plus an ad-hint label. Loading finishes asynchronously in
 * callbacks such as BitmapDownloadCallback and SurfaceListener, which call back into
 * reportImpressions and scheduleExposure. scheduleExposure posts a delayed visibility check on the
 * main-looper handler. On success that check calls addSkipButton, which fires the exposure
 * trackers and sets impressionSent, and onAdClick then accepts clicks on that basis. Fields
 * without the private modifier are shared with the package's callbacks and are cleared by
 * ViewDestroyTask.
 */
package org.lorrilio.adcore.ads.render;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.AdWebView;
import org.lorrilio.adcore.ads.internal.GifImageView;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.TrackingCallback;
import org.lorrilio.adcore.utils.AdUtils;
import org.lorrilio.ads.AppActivity;

@TargetApi(14)
public final class AdRenderer {
	RenderAd adData;
	Context context;
	/**
	 * Drives layout and behaviour. Type 1 gets a banner-height strip. Type 2 skips the post-load
	 * exposure check and ignores window focus in isViewVisible. Type 3 has no exposure delay and
	 * gets a skip label. ViewDestroyTask sets it to -1.
	 */
	int viewType;
	/**
	 * Set by SurfaceListener when the TextureView's surface becomes available, and cleared when
	 * that surface is destroyed.
	 */
	Surface videoSurface;

	TextureView videoView;
	MediaPlayer mediaPlayer;
	ImageView videoCover;
	AdWebView webView;
	GifImageView gifView;
	ImageView imageView;
	ImageView closeIcon = null;

	AdapterListener listener;

	private JSONObject settings;
	int[] imageSize;

	/**
	 * Blocks a second APK download while one runs. onAdClick sets it after queuing the fetch, and
	 * ApkDownloadCallback clears it.
	 */
	boolean downloading = false;
	/**
	 * Set by addSkipButton once exposure trackers are queued. It lets onAdClick handle clicks even
	 * when the container is no longer visible, and it makes scheduleExposure stop when the
	 * container is invisible.
	 */
	private boolean impressionSent = false;

	/**
	 * Shared by every primary view the render methods add. It is null after ViewDestroyTask.
	 */
	RelativeLayout.LayoutParams layoutParams = null;
	boolean skipped = false;

	private TextView detailButton;
	private TextView titleView;
	private LinearLayout contentLayout = null;
	private TextView adHintView;

	Bitmap bitmap;
	int imageWidth;
	int imageHeight;
	int screenWidth;
	AlertDialog dialog;
	Dialog adDialog;
	AlertDialog.Builder dialogBuilder;
	AdContainerView.DownloadAction connector = null;
	/**
	 * Milliseconds between scheduleExposure and its visibility check.
	 */
	private long exposureDelay = 1000;

	public AdRenderer(RenderAd adData, Context context, JSONObject setting, AdapterListener listener, int viewType) {
		try {
			this.adData = adData;
			this.context = context;
			this.settings = setting;
			this.listener = listener;

			this.viewType = viewType;
			// Type 1 keeps a 320:50 ratio to the screen width with integer division. For example,
			// a 1080 px wide screen gives 1080 * 50 / 320 = 168 px of height.
			if (viewType == 1) {
				int deviceWidth = AdUtils.getScreenWidth(context);
				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						deviceWidth * 50 / 320);
			} else if ((viewType == 2)
					|| (viewType == 4)) {
				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			} else if (viewType == 3) {
				// A zero delay makes type 3 check visibility on the next handler turn instead of a
				// second later.
				exposureDelay = 0;
				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			}
		} catch (Exception e) {
			// Any failure while setting up reports no ad instead of throwing to the caller.
			listener.onNoAd();
		}

	}

	/**
	 * Returns as soon as the view is attached. Tracking, the download prompt and exposure happen
	 * only in onPageFinished. The context must be an Activity, because the link handler casts it.
	 */
	public final void renderHtml(final Context context,
			final AdContainerView.DownloadAction connector,
			final RelativeLayout container, boolean containsVideo) {
		try {
			this.webView = new AdWebView(context);
			this.webView.setBackgroundColor(Color.YELLOW);

			this.webView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Order on load: the listener hears pre-draw and play, display trackers are
					// queued, the prompt shows if actionUrl is non-empty, and then exposure is
					// scheduled for every type except 2.
					AdRenderer.this.listener.onAdPreDraw();
					AdRenderer.this.listener.onAdPlay();
					AdRenderer.this.reportImpressions();

					if (!TextUtils
							.isEmpty(AdRenderer.this.adData.actionUrl)) {
						connector.showDownloadPrompt();
					}
					if (viewType != 2) {
						AdRenderer.this.scheduleExposure(container);
					}
				}

				// Every link the ad HTML follows opens in AppActivity instead, with the fullscreen
				// flag, orientation and URL as extras. Returning true keeps the WebView itself
				// from navigating.
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					Intent localIntent = new Intent(context, AppActivity.class);

					localIntent.putExtra("ADEAZ_DATA_FULL", AdUtils
							.isFullscreen((Activity) context));
					localIntent
							.putExtra("ADEAZ_DATA_ORI", ((Activity) context)
									.getResources().getConfiguration().orientation);

					localIntent.putExtra("ADEAZ_DATA_URL", url);
					// While AppActivity reports it is already opening, further taps start nothing.
					if (!AppActivity.isAppActivityOpening())
					{
						context.startActivity(localIntent);
					}
					return true;
				}
			});
			// The http base URL gives the inline HTML an origin against which its relative URLs
			// resolve.
			this.webView.loadDataWithBaseURL("http://localhost/",
					this.adData.html, "text/html", "utf-8",
					null);
			// show the advertisement
			container.addView(this.webView, this.layoutParams);
			addAdHint(container, context);
		} catch (Exception e) {
			this.listener.onNoAd();
		}
	}

	public final void renderImage(final Context context,
			AdContainerView.DownloadAction connector, RelativeLayout container) {
		// Any occurrence of "gif" in the URL, not just a file extension, chooses the animated
		// view. The view is added empty, and GifDownloadCallback fills it. There is no try block
		// here, so a null imageUrl throws to the caller.
		if (this.adData.imageUrl
				.contains("gif")) {
			this.gifView = new GifImageView(context);

			this.gifView.setScaleType(ImageView.ScaleType.FIT_XY);

			HttpTaskQueue.getInstance().fetch(this.adData.imageUrl,
					new GifDownloadCallback(this, (Activity) context, container, connector));
			container.addView(this.gifView, this.layoutParams);
			addAdHint(container, context);
		} else {
			// The static path is filled by BitmapDownloadCallback, which also runs tracking and
			// exposure.
			this.imageView = new ImageView(context);
			this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 设置异步回调
			HttpTaskQueue.getInstance().fetch(this.adData.imageUrl,
					new BitmapDownloadCallback(this, (Activity) context, connector, container));
			container.addView(this.imageView, this.layoutParams);
			addAdHint(container, context);
		}
	}

	/**
	 * Both branches post the same check after exposureDelay: if the container is visible at that
	 * moment, the listener hears onAdExposured and addSkipButton runs. Each call that gets past
	 * the checks posts its own check, so repeated calls can expose more than once. If the
	 * container is already invisible after an impression, the method only logs. It posts nothing
	 * if handler is null.
	 */
	public final void scheduleExposure(ViewGroup container){
		if (!isViewVisible(container)) {
			if (impressionSent) {
				Log.w("lorrilio-ads",
						"广告曝光失败,请检查广告容器的相关属性");
				return;
			}
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						if (AdRenderer.this.isViewVisible(container)) {
							AdRenderer.this.listener.onAdExposured();
							AdRenderer.this.addSkipButton(container);
						}
					}
				}, this.exposureDelay);
			}
		}
		else {
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					public void exposeIfVisible() {
						if (AdRenderer.this.isViewVisible(container)) {
							AdRenderer.this.listener.onAdExposured();
							AdRenderer.this.addSkipButton(container);
						}
					}

					public void run() {
						exposeIfVisible();
					}
				}, this.exposureDelay);
			}
		}
	}

	public final void onAdClick(View container) {
		try {
			// Click-coordinate placeholders become -1 in adData.actionUrl itself, so the
			// replacement persists. The replacement only happens when _PBMX_ is present.
			if (adData.actionUrl.contains("_PBMX_")) {
				adData.actionUrl = adData.actionUrl
						.replace("_PBMX_", "-1")
						.replace("_PBMY_", "-1")
						.replace("_PBCX_", "-1")
						.replace("_PBCY_", "-1");
			}
			// Clicks are ignored unless an impression was already sent or the container is visible
			// right now.
			if ((impressionSent) || (isViewVisible(container))) {
				// A deep link that opens wins. Its trackers get the same placeholder substitution.
				// If any step throws, the outer catch silently drops the remaining trackers and
				// the click callbacks.
				if (AdUtils.openDeeplink(adData.deeplinkUrl, context)) {
					if (adData.deeplinkTrackers.length() != 0) {
						for (int i = 0; i < adData.deeplinkTrackers.length(); i++) {
							String clkUrl = adData.deeplinkTrackers.getString(i);

							if (clkUrl.contains("_PBMX_")) {
								clkUrl = clkUrl.replace("_PBMX_", "-1")
										.replace("_PBMY_", "-1")
										.replace("_PBCX_", "-1")
										.replace("_PBCY_", "-1");
							}
							HttpTaskQueue.getInstance().fetch(
									clkUrl,
									new TrackingCallback((Activity) context));
						}
					}
				} else {
					// Action type 1 shows actionUrl in AppActivity. Any other type downloads
					// actionUrl as a file for installation.
					if (adData.actionType == 1) {
						Intent intent = new Intent(context, AppActivity.class);

						intent.putExtra("ADEAZ_DATA_FULL", AdUtils.isFullscreen((Activity)context));

						intent.putExtra(
								"ADEAZ_DATA_ORI",
								((Activity) context).getResources().getConfiguration().orientation);
						intent.putExtra(
								"ADEAZ_DATA_URL",
								adData.actionUrl);
						if (!AppActivity.isAppActivityOpening()) {
							context.startActivity(intent);
						}
					} else {
						// Without write permission the method asks for it and returns, so the user
						// must click again. None of the early returns here reach onAdClicked or
						// the click trackers.
						if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
							Log.e("lorrilio-ads", "request permission android.permission.WRITE_EXTERNAL_STORAGE failed");
							AdUtils.requestMissingPermissions((Activity) context,
									new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" });
							return;
						}

						if (!Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
							Log.e("lorrilio-ads", "没有检测到sd卡.");
							return;
						}
						// A tap during a running download only shows a toast.
						if (downloading) {
							Toast.makeText(context, "疯狂下载中~",
									Toast.LENGTH_SHORT).show();
							return;
						}
						HttpTaskQueue.getInstance().fetch(adData.actionUrl,
								new ApkDownloadCallback(this, (Activity) context));
						downloading = true;
					}
				}
				// Reached for the deep-link, in-app page and download-started paths.
				if (AdRenderer.this.listener != null) {
					AdRenderer.this.listener.onAdClicked();
				}
				reportClicks();
			}
		} catch (Exception e) {
		}
	}

	public final void renderFeed(final Context context,
			AdContainerView.DownloadAction connector, RelativeLayout container) {
		this.connector = connector;
		// Type 1 gets only the video view, its cover and the bottom-right hint, with no title or
		// button.
		if (viewType == 1) {
			addVideoView(container);
			addAdHint(container, context);
			return;
		}else {
			// The content layout, title, hint and detail button are created once and reused. Later
			// calls empty contentLayout and rebuild its children.
			if (contentLayout == null) {
				contentLayout = new LinearLayout(context);
				contentLayout.setPadding(AdUtils.dipToPx(context, 5.0F),
						AdUtils.dipToPx(context, 5.0F),
						AdUtils.dipToPx(context, 5.0F),
						AdUtils.dipToPx(context, 5.0F));
				contentLayout.setOrientation(LinearLayout.VERTICAL);
			} else {
				contentLayout.removeAllViews();
			}
			if (titleView == null) {
				titleView = new TextView(this.context);
				titleView.setTextColor(Color.DKGRAY);
				titleView.setSingleLine(false);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
			}
			titleView.setText(this.adData.title);
			contentLayout.addView(titleView);

			RelativeLayout videoContainer = new RelativeLayout(context);
			LinearLayout.LayoutParams vLayoutsParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			vLayoutsParams.setMargins(0, AdUtils.dipToPx(context, 5.0F), 0, 0);
			videoContainer.setLayoutParams(vLayoutsParams);
			addVideoView(videoContainer);
			if (adHintView == null) {
				RelativeLayout.LayoutParams adHintParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				adHintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				adHintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				adHintParams.setMargins(0, 20, 20, 0);
				adHintView = new TextView(this.context);
				adHintView.setLayoutParams(adHintParams);
				adHintView.setTextSize(12.0F);
				adHintView.setText("广告");
				// A settings entry "adHint" replaces the default label text.
				if ((this.settings != null)
						&& (this.settings.has("adHint"))) {
					adHintView
							.setText(this.settings.optString("adHint"));
				}
			}
			adHintView.setTextColor(Color.parseColor("#3C9FF4"));
			videoContainer.addView(adHintView);
			if (detailButton == null) {
				RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
						AdUtils.dipToPx(context, 75.0F),
						AdUtils.dipToPx(context, 25.0F));

				labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				detailButton = new TextView(this.context);
				detailButton.setLayoutParams(labelLayoutParams);
				detailButton.setGravity(Gravity.CENTER);
				detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						14.0F);
				detailButton.setText("详情点击");
				detailButton.setBackgroundColor(Color.DKGRAY);
				detailButton.setTextColor(Color.WHITE);
			}
			// The button goes bottom-right and the hint top-right inside the video area, under the
			// title.
			videoContainer.addView(this.detailButton);
			contentLayout.addView(videoContainer);
			container.addView(contentLayout, this.layoutParams);
		}
	}
	/**
	 * Video creatives get a TextureView whose SurfaceListener starts the media download once a
	 * surface exists. Every creative gets a FIT_XY cover image, added after the video so it draws
	 * on top. CoverLoadTask fills the cover on a new thread using the media URL and the video
	 * flag.
	 */
	private RelativeLayout addVideoView(RelativeLayout container) {
		boolean videoFlag = this.adData.creativeType
				.equalsIgnoreCase("video");
		if (videoFlag) {
			this.videoView = new TextureView(this.context);
			this.videoView.setSurfaceTextureListener(new SurfaceListener(
					this, container));
			container.addView(this.videoView, this.layoutParams);
		}
		this.videoCover = new ImageView(this.context);
		this.videoCover.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(this.videoCover, this.layoutParams);

		String videoUrl = adData.mediaUrl;
		// loads the cover image off the main thread
		new Thread(new CoverLoadTask(this, videoUrl, videoFlag)).start();
		return container;
	}

	// starts the task that plays the downloaded video file
	void startVideo(RelativeLayout container, File file) {
		new Thread(new VideoPlayTask(this, file, container)).start();
	}

	/**
	 * Every exposure tracker is queued first, and impressionSent is then set. Only type 3
	 * continues to add a "skip" label, placed 25 dp from the top and 15 dp from the right and
	 * handled by SkipClickListener. An exception stops the method silently, leaving impressionSent
	 * false if it happens during the trackers.
	 */
	protected final void addSkipButton(final ViewGroup container) {
		try {
			for (int i = 0; i < this.adData.exposureTrackers.length(); i++) {
				String imprUrl = this.adData.exposureTrackers.optString(i);
				HttpTaskQueue.getInstance().fetch(imprUrl,
						new TrackingCallback((Activity) context));
			}
			this.impressionSent = true;
			if (this.viewType == 3) {
				RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				skipParams.setMargins(0, AdUtils.dipToPx(this.context, 25.0F),
						AdUtils.dipToPx(this.context, 15.0F), 0);

				skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				final TextView skipButton = new TextView(this.context);
				skipButton.setPadding(AdUtils
						.dipToPx(this.context, 5.0F), AdUtils
						.dipToPx(this.context, 2.0F), AdUtils
						.dipToPx(this.context, 5.0F), AdUtils
						.dipToPx(this.context, 2.0F));
				skipButton.setBackgroundColor(Color.WHITE);
				skipButton.setTextColor(Color.GRAY);
				skipButton.setGravity(Gravity.CENTER);
				skipButton.setText("跳过");

				skipButton.setOnClickListener(new SkipClickListener(this));
				container.addView(skipButton, skipParams);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Queues each display tracker with no placeholder substitution. Load callbacks call this
	 * before scheduling exposure.
	 */
	protected final void reportImpressions() {
		try {
			for (int i = 0; i < this.adData.displayTrackers.length(); i++) {
				String imprUrl = this.adData.displayTrackers.optString(i);
				HttpTaskQueue.getInstance().fetch(
						imprUrl,
						new TrackingCallback((Activity) context));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Substitution applies to a local copy of each URL, so clickTrackers keeps its placeholders.
	 */
	private void reportClicks() {
		try {
			for (int i = 0; i < adData.clickTrackers.length(); i++) {
				String clkUrl = adData.clickTrackers.optString(i);

				if (clkUrl.contains("_PBMX_")) {
					clkUrl = clkUrl.replace("_PBMX_", "-1")
							.replace("_PBMY_", "-1").replace("_PBCX_", "-1")
							.replace("_PBCY_", "-1");
				}
				HttpTaskQueue.getInstance().fetch(
						clkUrl,
						new TrackingCallback((Activity) context));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Bound to the main looper, so posted exposure checks and view changes run on the UI thread.
	 */
	public Handler handler = new AdRenderHandler(this, Looper.getMainLooper());

	/**
	 * True only when the container is non-null, attached and laid out, its on-screen top is above
	 * the bottom edge, its own visibility is VISIBLE, and its Activity has focus (focus is not
	 * required for type 2). For example, a top of 2000 on a 1920 px screen fails. A non-Activity
	 * context throws inside the try and yields false.
	 */
	private boolean isViewVisible(View container) {
		boolean visible = false;
		try {
			if (container == null) {
				Log.w("lorrilio-ads", "广告容器不能为空");
				return false;
			}
			if ((!ViewCompat.isAttachedToWindow(container))
					|| (!ViewCompat.isLaidOut(container))) {
				Log.w("lorrilio-ads", "广告容器需要绑定到布局上");
				return false;
			}
			int[] location = new int[2];
			container.getLocationOnScreen(location);
			// Only the top edge and the container's own visibility are tested. A negative top or a
			// hidden ancestor still passes.
			if ((location[1] >= AdUtils.getScreenHeight(container.getContext()))
					|| (container.getVisibility() != View.VISIBLE)) {
				Log.w("lorrilio-ads", "广告容器需要是可见的");
				return false;
			}
			if ((!((Activity) container.getContext()).hasWindowFocus())
					&& (viewType != 2)) {
				Log.w("lorrilio-ads", "广告容器绑定的activity不能没有焦点");
				return false;
			}
			visible = true;
		} catch (Exception e) {
		}
		return visible;
	}

	/**
	 * Adds a bottom-right label with 1 dp margins and a gray background at alpha 150 of 255. Each
	 * call overwrites adHintView.
	 */
	private void addAdHint(ViewGroup parent, Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(0, 0, AdUtils.dipToPx(context, 1.0F),
				AdUtils.dipToPx(context, 1.0F));

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		this.adHintView = new TextView(context);
		this.adHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
		this.adHintView.setText("广告");
		if ((this.settings != null) && (this.settings.has("adHint"))) {
			this.adHintView.setText(this.settings.optString("adHint"));
		}
		this.adHintView.setBackgroundColor(Color.GRAY);
		this.adHintView.getBackground().setAlpha(150);
		this.adHintView.setTextColor(Color.WHITE);
		parent.addView(this.adHintView, layoutParams);
	}
}
