/*
 * Built-in splash event. It builds an AdContainerView of type 3, adds it to the caller's container
 * filling it, then starts the load.
 */
package org.lorrilio.adcore.ads.render;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.SplashCostumEvent;

/**
 * The built-in splash: the ad fills the app's container.
 */
public final class LorrilioSplashEvent implements SplashCostumEvent {

	private AdContainerView adView;

	@Override
	public final void requestSplashAd(Context context, AdapterListener adapterListener, JSONObject data,
			JSONObject settings, ViewGroup container) {
		try {
			// Any exception while building, adding or loading is reported as no ad.
			adView = new AdContainerView(context, data, settings, adapterListener, 3);
			// The view is attached before load, so rendering happens inside the container.
			container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			adView.load();
		} catch (Exception e) {
			adapterListener.onNoAd();
		}
	}

	/**
	 * Releases the view made by the latest request.
	 */
	@Override
	public final void onDestroy() {
		adView.release();
	}
}
