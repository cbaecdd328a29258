/*
 * A splash ad that starts loading as soon as it is constructed. It sends the container's measured
 * size with the slot request and tries each returned network in turn, rendering into that
 * container. Once the ad is seen, a countdown runs, and either its end or an explicit close
 * reports onAdClosed to the listener.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.internal.AbstractAdView;
import org.lorrilio.adcore.ads.internal.nuts.AdSlot;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.AdResponseCallback;
import org.lorrilio.adcore.utils.AdUtils;

public class LorrilioSplashView extends AbstractAdView {

	ViewGroup adContainer;

	/**
	 * The container and listener must be ready at construction, because the fetch starts here.
	 * Before layout, measured width and height are 0, and those zeros are what gets sent.
	 */
	public LorrilioSplashView(Activity activity, String slotId,ViewGroup container,LorrilioAdListener listener) {
		super(activity, slotId);
		this.adContainer = container;
		this.adListener = listener;
		if (TextUtils.isEmpty(slotId)){
			Log.w("lorrilio-ads", "广告位不能为空");
			return;
		}
		HttpTaskQueue.getInstance().fetch(AdUtils.buildAdUrlWithSize(slotId,adContainer.getMeasuredWidth(),adContainer.getMeasuredHeight(), activity), new AdResponseCallback(adListener, activity) {

			@Override
			public void onResponse(Object body) {

				try {
					JSONObject response = (JSONObject) body;
					LorrilioSplashView.this.response = new AdSlot(response);
					if (LorrilioSplashView.this.response.code != 0) {
						if (adListener != null)
							adListener.onNoAd();
						return;
					}
					// Unlike the other ad types, counter and ready are not reset here, so each
					// instance is meant for one load.
					createAdapterListener();
					requestNextAdapter();
				} catch (Exception e) {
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
				adapter = null;
				counter++;
				requestNextAdapter();
			}

			// A close stops the countdown, so the splash closes once.
			@Override
			public void onAdClosed() {
				if (scheduler != null)
					scheduler.shutdown();
				if (adListener != null)
					adListener.onAdClosed();
			}

			// The countdown to the automatic close starts once the ad is seen.
			@Override
			public void onAdExposured() {
				super.onAdExposured();
				doCount();
			}
		};
	}

	@Override
	public void onCountdown() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adListener!=null){
					adListener.onAdClosed();
				}
			}
		});
	}

	// Tries the next ad network of the response, or reports the failure once all are used up.
	private void requestNextAdapter() {
		if (counter < response.adNetworks.size()) {
			adTrackingData = response.adNetworks.get(counter);
			adapter = new CustomEventAdapter();
			adapter.requestSplashAd(activity, adapterListener, adTrackingData.data, adContainer, adTrackingData.adapter, response.settings);
		} else if (!ready) {
			allNetworksFailed = true;
			if (adListener != null) {
				if (adShown)
					adListener.onNoAd();
				else
					adListener.onLoadAdFailed();
				trackNoFillUrls();
				// Clearing the listener silences any later callbacks from this instance.
				adListener = null;
			}
		}
	}
}
