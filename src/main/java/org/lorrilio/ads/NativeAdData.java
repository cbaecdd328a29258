package org.lorrilio.ads;

import android.content.Context;

import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;

/**
 * One native ad handed to the app: the ad's fields (title, image_url, media_url, action_url, ...).
 */
public final class NativeAdData {

	public final RenderAd ad;

	public NativeAdData(int type, RenderAd ad, Object view, Object extras, Context context, AdapterListener listener) {
		this.ad = ad;
	}
}
