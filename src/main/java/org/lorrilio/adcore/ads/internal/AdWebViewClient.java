/*
 * Handles navigation in the ad landing-page WebView. Links starting with "http" load in place and
 * fire the ad's click tracking once. Other schemes are handed to an external app, and the activity
 * closes. When a page finishes, the activity's loading view is removed; on an SSL error, the first
 * error decides whether the user is asked.
 */
package org.lorrilio.adcore.ads.internal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.TrackingCallback;
import org.lorrilio.ads.AppActivity;

public final class AdWebViewClient extends WebViewClient {
	private AppActivity activity;
	private RenderAd renderAd;
	/**
	 * Set to true once the user taps the continue button in the SSL dialog.
	 */
	boolean sslAccepted = false;
	/**
	 * Set on the first SSL error, so only that error shows the dialog or proceeds.
	 */
	private boolean sslHandled = false;
	private boolean hasError = false;

	public AdWebViewClient(AppActivity activity) {
		this.activity = activity;
	}

	public AdWebViewClient(AppActivity activity, RenderAd renderAd) {
		this.activity = activity;
		this.renderAd = renderAd;
	}
	
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Any URL without the "http" prefix, such as tel: or market:, is opened through an intent;
		// "https" also matches the prefix.
		if (!url.startsWith("http")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// The hand-off only happens if some activity can handle the intent; otherwise
				// nothing happens and the page stays.
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.onCallback();
					activity.startActivity(intent);
					activity.finish();
				}
			}
			catch (Exception e) { }
		} else {
			reportClicks();
			view.loadUrl(url);
			// Clears an earlier load error, so click reporting depends only on errors seen before
			// this navigation.
			hasError = false;
		}
		// Returning true stops the WebView from loading on its own. The http branch loads
		// explicitly so that reportClicks runs before the load starts.
		return true;
	}
	
	@Override
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.removeLoadingView();
		activity.webView.requestFocus();
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		hasError = true;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		if (!sslHandled) {
			sslHandled = true;
			if (!sslAccepted) { 
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("ssl证书验证失败，是否继续访问该网页？");
				builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						handler.proceed();
						sslAccepted = true;
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						activity.onCallback();
						activity.finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else {
				handler.proceed();
			}
		}
	}

	/**
	 * 上报用户的点击数据
	 */
	private synchronized void reportClicks() {
		// renderAd is cleared after the first report, so clicks are reported at most once per
		// client. A load error that has not been cleared skips the report.
		if (renderAd != null && !hasError) {
			try {
				for (int i = 0; i < renderAd.clickUrls.length(); i++) {
					String reportUrl = renderAd.clickUrls.optString(i);
					// Replaces the four placeholders with -1 only when _PBMX_ is present; for
					// example "x=_PBMX_&y=_PBMY_" becomes "x=-1&y=-1".
					if (reportUrl.contains("_PBMX_")) {
						reportUrl = reportUrl.replace("_PBMX_", "-1").replace("_PBMY_", "-1").replace("_PBCX_", "-1").replace("_PBCY_", "-1");
					}
					HttpTaskQueue.getInstance().fetch(reportUrl, new TrackingCallback(activity));
				}
			}
			catch (Exception e) { }
			// Cleared even if an exception stopped the loop partway through the URL list.
			renderAd = null;
		}
	}
}
