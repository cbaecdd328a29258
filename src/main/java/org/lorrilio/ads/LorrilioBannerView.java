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

public class LorrilioBannerView extends AbstractAdView {

	/**
	 * Listener for load, click, open and close events. It may be null.
	 */
	public void setAdListener(LorrilioAdListener listener) {
		adListener = listener;
	}

	public LorrilioBannerView(Activity activity, String slotId) {
		super(activity, slotId);
	}

	public void loadAd() {
		// An empty slot id only logs a warning. No request is sent and no callback fires.
		if (TextUtils.isEmpty(slotId)){
			Log.w("lorrilio-ads", "广告位不能为空");
			return;
		}
		HttpTaskQueue.getInstance().fetch(AdUtils.buildAdUrl(slotId, activity), new AdResponseCallback(adListener, activity) {

			@Override
			public void onResponse(Object body) {
				try {
					JSONObject response = (JSONObject) body;
					LorrilioBannerView.this.response = new AdSlot(response);
					// Only code 0 with slot type 1 counts as a banner response. Anything else
					// reports no ad.
					if (LorrilioBannerView.this.response.code != 0 || LorrilioBannerView.this.response.slotType != 1) {
						if (adListener != null)
							adListener.onNoAd();
						return;
					}
					if (LorrilioBannerView.this.response.settings != null) {
						// With a refresh block, the next load uses `next_slotid`, defaulting to
						// the current slot.
						extras = LorrilioBannerView.this.response.settings.optJSONObject("refresh");
						if (extras != null) {
							refreshCountdown = extras.optInt("interval");
							refreshEnabled = true;
							refreshSlotId = extras.optString("next_slotid", slotId);
						}
					}
					// Each load tries the networks from the first one again.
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

			// The new banner replaces the one shown before it.
			@Override
			public void onAdPreDraw() {
				removeAllViews();
				addView(adapter.getBannerView());
				super.onAdPreDraw();
			}

			@Override
			public void onAdLoaded() {
				// The ad kept from before a refresh is destroyed only once its replacement has
				// loaded, so the slot never goes blank in between.
				if (fallbackAdapter != null) {
					fallbackAdapter.onDestroy();
					fallbackAdapter = null;
				}
				ready = true;
				if (adListener != null)
					adListener.onAdPlay();
				adShown = true;
			}

			@Override
			public void onAdFailed(String reason) {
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

	// Tries the next ad network of the response, or reports the failure once all are used up.
	private void requestNextAdapter() {
		if (counter < response.adNetworks.size()) {
			adTrackingData = response.adNetworks.get(counter);
			adapter = new CustomEventAdapter();
			adapter.requestBannerAd(activity, adapterListener, adTrackingData.data, null, adTrackingData.adapter, response.settings);
		} else {
			// After a banner has been shown once, running out of networks is reported as no ad
			// rather than as a load failure. No-fill tracking runs only when a listener is set.
			if (!ready) {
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

	@Override
	public void onRefresh(String slotId) {
		this.slotId = slotId;
		// The current adapter is kept alive as a fallback until the refreshed ad loads.
		// After a refresh that found no ad, the ad kept before it stays the fallback.
		if (adapter != null)
			fallbackAdapter = adapter;
		adapter = null;
		loadAd();
	}

}
