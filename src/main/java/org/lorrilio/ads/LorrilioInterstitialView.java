/*
 * Loads an interstitial for a slot. It fetches the slot's server response, then tries the listed
 * ad networks one at a time through a CustomEventAdapter until one reports loaded, and shows that
 * one on request. The counter and ready fields link loadAd, the adapter callbacks and
 * requestNextAdapter into a single fallback chain.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.internal.AbstractAdView;
import org.lorrilio.adcore.ads.internal.nuts.AdSlot;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.AdResponseCallback;
import org.lorrilio.adcore.utils.AdUtils;

public class LorrilioInterstitialView extends AbstractAdView {

	public LorrilioInterstitialView(Activity activity, String slotId) {
		super(activity, slotId);
	}

	public void setAdListener(LorrilioAdListener listener) {
		this.adListener = listener;

	}
	
	/**
	 * With an empty slot id, it logs a warning and returns without a request. A nonzero response
	 * code reports onNoAd, and a JSON parse failure reports onLoadAdFailed.
	 */
	public void loadAd() {
		if(TextUtils.isEmpty(slotId)){
			Log.w("lorrilio-ads", "广告位不能为空");
			return;
		}
		HttpTaskQueue.getInstance().fetch(AdUtils.buildAdUrl(slotId, activity), new AdResponseCallback(adListener, activity) {

			@Override
			public void onResponse(Object body) {
				try {
					JSONObject response = (JSONObject) body;
					LorrilioInterstitialView.this.response = new AdSlot(response);
					if (LorrilioInterstitialView.this.response.code != 0) {
						if (adListener != null)
							adListener.onNoAd();
						return;
					}
					// These are reset so each response starts from its first network.
					counter = 0;
					ready = false;
					createAdapterListener();
					requestNextAdapter();

				} catch (JSONException e) {
					if (adListener != null)
						adListener.onLoadAdFailed();
				}
			}

		});
	}

	private void createAdapterListener() {
		adapterListener = new CustomEventAdapterListener() {

			@Override
			public void onAdClicked() {
				trackClicks();
				if (adListener != null)
					adListener.onAdClicked();
			}

			@Override
			public void onAdLeftApplication() {
				if (adListener != null)
					adListener.onLeaveApplication();
			}

			@Override
			public void onAdOpened() {
				if (adListener != null)
					adListener.onLandingPageOpened();
			}

			@Override
			public void onAdLoaded() {
				ready = true;
				if (adListener != null)
					adListener.onAdPlay();
			}

			@Override
			public void onAdFailed(String reason) {
				// A failure moves on to the next network. For example, with 3 networks that all
				// fail, counter goes 0, 1, 2, 3, and at 3 the failure is reported.
				adapter = null;
				counter++;
				requestNextAdapter();
			}

			@Override
			public void onAdClosed() {
				if (adListener != null)
					adListener.onAdClosed();
			}
		};
	}

	/**
	 * adapter is assigned as soon as a network request starts, so wait for onAdPlay before calling
	 * this. Without an adapter, it does nothing.
	 */
	public void showInterstitial() {
		if (adapter != null)
			adapter.showInterstitial();
	}

	// Tries the next ad network of the response, or reports the failure once all are used up.
	private void requestNextAdapter() {
		if (counter < response.adNetworks.size()) {
			adTrackingData = response.adNetworks.get(counter);
			adapter = new CustomEventAdapter();
			adapter.requestInterstitialAd(activity, adapterListener, adTrackingData.data, adTrackingData.adapter, response.settings);
		} else if (!ready) {
			allNetworksFailed = true;
			if (adListener != null) {
				if (adShown)
					adListener.onNoAd();
				else
					adListener.onLoadAdFailed();
				trackNoFillUrls();
			}
		}
	}

}
