/*
 * An Activity that shows an ad landing page: a title bar on top and, below it, an AdWebView with a
 * loading spinner and a thin progress bar. Callers hand over the RenderAd and the reward listener
 * through the static setters before starting it. onCreate then reads the title, orientation,
 * fullscreen flag and URL from the launching Intent, builds the views and loads the URL. Leaving
 * via the back key, or failing in onCreate, reports the close once through onCallback. onDestroy
 * clears the shared static state and tears down the WebView.
 */
package org.lorrilio.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.internal.AdCoreUtils;
import org.lorrilio.adcore.ads.internal.AdWebChromeClient;
import org.lorrilio.adcore.ads.internal.AdWebView;
import org.lorrilio.adcore.ads.internal.AdWebViewClient;
import org.lorrilio.adcore.ads.internal.LoadingView;
import org.lorrilio.adcore.ads.internal.TitleBarView;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;

public class AppActivity extends android.app.Activity {

	public AdWebView webView;

	/**
	 * Static, so it is shared with whichever instance is open. onCallback clears it after one
	 * onAdClosed and onDestroy clears it without calling it, so each setAdapter yields at most one
	 * close report.
	 */
	private static RewardedVideoAdAdapterListener rewardListener;
	/**
	 * Set true at the very start of onCreate and false at the start of onDestroy;
	 * isAppActivityOpening reads it.
	 */
	private static AtomicBoolean openFlag = new AtomicBoolean(false);

	private RelativeLayout rootLayout;
	private RelativeLayout contentContainer;
	private String title;
	private String pendingData = null;
	public TitleBarView titleBar = null;
	private View loadingView = null;

	/**
	 * Read only in createContentView, during onCreate, to choose the WebView client. It is cleared
	 * in onDestroy, so setData must be called again before every launch.
	 */
	private static RenderAd renderAd;

	public static boolean isAppActivityOpening() {
		return openFlag.get();
	}

	public AdCoreUtils adUtils;

	/**
	 * Must run before the activity's onCreate, or the page gets the client built without ad data.
	 */
	public static void setData(RenderAd ad) {
		renderAd = ad;
	}

	public static void setAdapter(RewardedVideoAdAdapterListener adapter) {
		rewardListener = adapter;
	}

	@SuppressLint("NewApi")
	private RelativeLayout createContentView() {
		RelativeLayout contentLayout;
		final ProgressView progressBar = new ProgressView(this);
		webView = new AdWebView(this);
		// The check is strictly greater than HONEYCOMB (API 11), so hardware layers apply from API
		// 12 up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		if (!TextUtils.isEmpty(null))
			webView.getSettings().setUserAgentString(null);

		// Looked up by reflection, so a platform without this method just keeps its default zoom
		// controls. getMethod throws rather than returning null, and the catch swallows that and
		// any invoke failure.
		try {
			Method setDisplayZoomControls = WebSettings.class.getMethod("setDisplayZoomControls", boolean.class);
			if (setDisplayZoomControls != null) {
				setDisplayZoomControls.invoke(webView.getSettings(), false);
			}
		} catch (Exception e) {

		}
		// The chrome client receives the progress bar instance, which ProgressView.setProgress can
		// redraw.
		webView.setWebChromeClient(new AdWebChromeClient(this, progressBar));
		if (renderAd != null) {
			webView.setWebViewClient(new AdWebViewClient(this, renderAd));
		} else {
			webView.setWebViewClient(new AdWebViewClient(this));
		}

		// Downloads are not saved here; the URL goes to whatever app handles ACTION_VIEW. If no
		// app resolves it, the download is dropped without any message.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (intent.resolveActivity(getPackageManager()) != null)
					startActivity(intent);
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		contentLayout = new RelativeLayout(this);
		LoadingView loading = new LoadingView(this);

		int loadingSize = new AdCoreUtils().dpToPx(this, 40);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(loadingSize, loadingSize);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.setLayoutParams(loadingParams);
		loadingView = loading;
		contentLayout.addView(loadingView);
		contentLayout.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// A 2dp bar added last, so it sits on top of the page at its top edge. `adUtils` must
		// already be set by onCreate.
		LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, adUtils.dpToPx(getApplicationContext(), 2));
		contentLayout.addView(progressBar, progressParams);
		return contentLayout;
	}

	/**
	 * Draws a filled bar whose length is the screen width scaled by progress out of 100. Its
	 * constructor reads the outer adUtils, so it can only be built after onCreate has set that
	 * field.
	 */
	public final class ProgressView extends View {
		private int progress = 0;
		private int width = 0;
		private Paint paint = new Paint();

		public ProgressView(Context context) {
			super(context);
			paint.setColor(Color.parseColor("#585858"));
			width = adUtils.getScreenRect(getApplicationContext()).width();
		}

		@Override
		public final void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The multiplication runs before the integer division, so fractions are not lost. For
			// example, width 1080 and progress 45 give 1080*45/100 = 486 px. The height comes from
			// the layout params, which must already be set.
			canvas.drawRect(0, 0, width * progress / 100, this.getLayoutParams().height, paint);
		}

		/**
		 * Redraws only when the value changes; postInvalidate lets this be called from a thread
		 * other than the UI thread.
		 */
		public final void setProgress(int p) {
			if (p != progress) {
				progress = p;
				this.postInvalidate();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			openFlag.set(true);
			adUtils = new AdCoreUtils();
			Intent intent = getIntent();

			rootLayout = new RelativeLayout(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			title = intent.getStringExtra("ADEAZ_DATA_TITLE");

			int orientation = intent.getIntExtra("ADEAZ_DATA_ORI", 0);

			// Only ORIENTATION_PORTRAIT selects portrait. A missing extra defaults to 0, and that
			// or any other value locks the screen to landscape.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			boolean fullscreen = intent.getBooleanExtra("ADEAZ_DATA_FULL", false);
			if (fullscreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			String url = intent.getStringExtra("ADEAZ_DATA_URL");

			// `adUtils` must be set before this point, since ProgressView and the layout sizes use
			// it.
			super.onCreate(savedInstanceState);

			titleBar = new TitleBarView(this);
			// Id 1001 is the anchor that initAllView's BELOW rule uses to place the web content
			// under the title bar.
			titleBar.setId(1001);
			titleBar.setTitle(title);

			initAllView();

			// webView only exists after initAllView has called createContentView.
			webView.loadUrl(url);

			contentContainer.setBackgroundColor(Color.WHITE);

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rootLayout.addView(contentContainer, contentParams);
			setContentView(rootLayout);

		} catch (Exception e) {
			e.printStackTrace();
			onCallback();
			finish();
		}
	}

	/**
	 * Puts the 46dp title bar at the top of a new contentContainer and the web content below it.
	 * Requires titleBar and adUtils to be set, so onCreate calls it only after both.
	 */
	public void initAllView() {
		contentContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				adUtils.dpToPx(this, 46));
		titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar.setId(1001);
		contentContainer.addView(titleBar, titleBarParams);

		RelativeLayout containerView = createContentView();
		RelativeLayout.LayoutParams paramView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		paramView.addRule(RelativeLayout.BELOW, 1001);

		contentContainer.addView(containerView, paramView);

		// The listener removes itself on the first pre-draw pass and returns true, so that first
		// frame draws as normal.
		if (isApiLevelAtLeast12()) {
			ViewTreeObserver vto = contentContainer.getViewTreeObserver();
			vto.addOnPreDrawListener(new OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					contentContainer.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}
	}

	/**
	 * HONEYCOMB_MR1 is API 12, so this is true on API 12 and above.
	 */
	private static boolean isApiLevelAtLeast12() {
		boolean isAtLeast = false;
		try {
			final int oldVersion = Build.VERSION_CODES.HONEYCOMB_MR1;
			final int currentVersion = Build.VERSION.SDK_INT;
			isAtLeast = (currentVersion >= oldVersion);
		} catch (Exception ex) {
		}
		return isAtLeast;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else {
					onCallback();
					finish();
				}
				return true;
			case KeyEvent.KEYCODE_R:
				webView.reload();
				return true;
			}
		} catch (Exception e) {

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A one-shot notification: the listener is cleared after onAdClosed, so a second close path
	 * cannot report again.
	 */
	public void onCallback() {
		if (rewardListener != null) {
			rewardListener.onAdClosed(null);
			rewardListener = null;
		}

	}

	@Override
	public void onDestroy() {
		openFlag.set(false);
		try {
			if (rewardListener != null) {
				rewardListener = null;
			}
			if (renderAd != null) {
				renderAd = null;
			}
			if (webView != null) {
				webView.setVisibility(View.GONE);
				webView.stopLoading();
				if (webView != null) {
					ViewGroup parent = (ViewGroup) webView.getParent();
					if (parent != null) {
						parent.removeView(webView);
					}
					webView.removeAllViews();
				}
				webView.destroy();
				webView.freeMemory();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		removeLoadingView();
		super.onDestroy();
	}

	/**
	 * Detaches the spinner if it is attached and nulls the field, so repeat calls do nothing.
	 */
	public void removeLoadingView() {
		if (loadingView != null) {
			View temp = loadingView;
			if (temp != null) {
				try {
					if (temp.getParent() != null) {
						ViewGroup parent = (ViewGroup) temp.getParent();
						parent.removeView(temp);
					}
				} catch (Exception ex) {
				}
			}
			loadingView = null;
		}
	}
}
