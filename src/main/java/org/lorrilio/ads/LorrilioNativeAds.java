/*
 * Loads native ads for a slot. It asks the server for a number of ads, then tries each listed
 * network in turn through a CustomEventAdapter. The first network that loads hands its content to
 * the NativeAdListener. Every failure reaches that listener as onLoadAdFailed with a reason
 * string.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.internal.AbstractAdView;
import org.lorrilio.adcore.ads.internal.nuts.AdSlot;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.AdResponseCallback;
import org.lorrilio.adcore.utils.AdUtils;

public class LorrilioNativeAds extends AbstractAdView {

	NativeAdListener nativeListener;
 

	public LorrilioNativeAds(Activity activity, String slotId, NativeAdListener listener) {
		super(activity, slotId);
		nativeListener = listener;
	}

	/**
	 * Kept across loads; each loadAd overwrites its "adcount" entry, and every network request
	 * receives the map.
	 */
	Map<String, String> params = new HashMap<String, String>();

	/**
	 * A count of zero or less becomes 1; for example, loadAd(0) asks for one ad. The count goes
	 * both into the request URL and into params.
	 */
	public void loadAd(int adcount) {
		if (TextUtils.isEmpty(slotId)) {
			Log.w("lorrilio-ads", "广告位不能为空");
			return;
		}
		if(adcount<=0)
			adcount = 1;
		params.put("adcount", String.valueOf(adcount));
		HttpTaskQueue.getInstance().fetch(AdUtils.buildAdUrlWithCount(slotId, adcount, activity), new AdResponseCallback(adListener, activity) {

			@Override
			public void onResponse(Object body) {
				try {
					final JSONObject response = (JSONObject) body;
					LorrilioNativeAds.this.response = new AdSlot(response);
					if (LorrilioNativeAds.this.response.code != 0) {
						if (nativeListener != null)
							nativeListener.onLoadAdFailed("no ad");
						return;
					}
					counter = 0;
					ready = false;
					createAdapterListener();
					requestNextAdapter();

				} catch (Exception e) {
					if (nativeListener != null)
						nativeListener.onLoadAdFailed("load ad failed");
				}
			}

			@Override
			public void onError(Exception e) {
				if (nativeListener != null)
					nativeListener.onLoadAdFailed("load ad failed");
			}
		});
	}

	private void createAdapterListener() {
		// Only load success and failure are acted on; click, leave, open and close events are
		// ignored.
		adapterListener = new CustomEventAdapterListener() {

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
				// ready stops the chain from reporting failure once content has been delivered.
				ready = true;
				if (nativeListener != null)
					nativeListener.onAdLoaded(adapter.getNativeAdContent());
			}

			@Override
			public void onAdFailed(String reason) {
				adapter = null;
				counter++;
				requestNextAdapter();
			}

			@Override
			public void onAdClosed() {
			}
		};
	}

	// Tries the next ad network of the response, or reports the failure once all are used up.
	private void requestNextAdapter() {
		if (counter < response.adNetworks.size()) {
			adTrackingData = null;
			adTrackingData = response.adNetworks.get(counter);
			adapter = new CustomEventAdapter();
			adapter.requestNativeAd(activity, adapterListener, adTrackingData.data, params, adTrackingData.adapter);
		} else if (!ready) {
			// The no-fill tracking below runs even when no listener is set.
			if (nativeListener != null) {
				if (adShown)
					nativeListener.onLoadAdFailed("on ad");
				else
					nativeListener.onLoadAdFailed("load ad failed");
			}
			trackNoFillUrls();
		}
	}
}
