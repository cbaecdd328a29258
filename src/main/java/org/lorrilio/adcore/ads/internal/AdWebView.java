package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of html ads and of the ad browser.
 */
public class AdWebView extends WebView {

	public AdWebView(Context context) {
		super(context);
	}
}
