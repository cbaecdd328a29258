/*
 * Passes each page title from the WebView to the hosting activity's title bar and feeds load
 * progress into its progress view.
 */
package org.lorrilio.adcore.ads.internal;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.lorrilio.ads.AppActivity;

public final class AdWebChromeClient extends WebChromeClient {
	private AppActivity activity;
	private AppActivity.ProgressView progressBar;

	public AdWebChromeClient(AppActivity activity, AppActivity.ProgressView progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (activity != null) {
			activity.titleBar.setTitle(title);
		}
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (progressBar != null) {
			progressBar.setProgress(newProgress);
			// Visibility changes only above 50: the bar is shown from 51 to 99 and hidden at 100,
			// and at 50 or below it keeps whatever visibility it had.
			if (newProgress > 50) {
				progressBar.setVisibility(newProgress >= 100 ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
}
