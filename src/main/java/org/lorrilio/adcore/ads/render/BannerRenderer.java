/*
 * Serves a banner request by building an AdContainerView of type 1 and loading it right away. The
 * view is then exposed as the banner view, and onDestroy releases it.
 */
package org.lorrilio.adcore.ads.render;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.BannerCostumEvent;

public final class BannerRenderer implements BannerCostumEvent{
	
	private AdContainerView adView;
	
	@Override
	public final void onDestroy() {
		if (adView != null)
			adView.release();
	}

	@Override
	public final void requestBannerAd(Context context,
			AdapterListener adapterListener, JSONObject data,
			Map<String, String> extrasBundle, JSONObject settings) {
		try{
			adView = new AdContainerView(context, data, settings, adapterListener, 1);
			adView.load();
		}catch(Exception e){
			adapterListener.onNoAd();
		}
	}

	@Override
	public final View getBannerView() {
		// Null until requestBannerAd has run.
		return this.adView;
	}
}
