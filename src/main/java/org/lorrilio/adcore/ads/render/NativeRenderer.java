/*
 * Turns each entry of "ads" into a RenderAd wrapped in a NativeAdData of type 3. The tracking URLs
 * of each ad are fired as it is parsed, and onAdPlay is reported once every entry has parsed.
 * getNativeAdContent exposes the collected list read-only.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.NativeCostumEvent;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.TrackingCallback;
import org.lorrilio.ads.NativeAdData;

public final class NativeRenderer implements NativeCostumEvent {
	
	/**
	 * Created lazily and never cleared by a request, so repeated requests append to the same list.
	 */
	private List<NativeAdData> adDataList;
	private NativeAdData adData;
	private RenderAd renderAd;
	
	@Override
	public final void onDestroy() {
		this.adData = null;
		this.renderAd = null;
		// An empty list is kept rather than nulled.
		if(adDataList != null && !adDataList.isEmpty()){
			adDataList.clear();
			adDataList = null;
		}
	}

	@Override
	public final void requestNativeAd(
			Context context, AdapterListener adapterListener,
			JSONObject adParamsBundle, Map<String, String> extrasBundle) {
		if(adDataList == null){
			adDataList = new ArrayList<NativeAdData>();
		}
		try{
			JSONArray ads = adParamsBundle.optJSONArray("ads");
			// If the list is missing or any ad fails to parse, the method reports onNoAd instead of
			// onAdPlay, but ads added before it stay in the list.
			for(int i=0;i<ads.length();i++){
				JSONObject jsonObject = (JSONObject) ads.get(i);
				// renderAd and adData hold the most recently parsed ad. reportTrackingUrls reads
				// the renderAd field, so it must run right after this assignment.
				renderAd = new RenderAd(jsonObject);
				adData = new NativeAdData(3, renderAd, null, null, context, adapterListener);
				adDataList.add(adData);			
				reportTrackingUrls(context);
			}
		}catch(Exception e){
			adapterListener.onNoAd();
			return;
		}
		adapterListener.onAdPlay();
	}

	/**
	 * 上报TrackingUrl
	 */
	private void reportTrackingUrls(Context context) {
		// A failed fetch, for example when context is not an Activity, stops the remaining URLs
		// for this ad. The failure is swallowed, so parsing continues.
		try{
			for(int i=0;i<renderAd.trackingUrls.length();i++){
				String trackingUrl = renderAd.trackingUrls.optString(i);
				HttpTaskQueue.getInstance().fetch(trackingUrl, new TrackingCallback((Activity) context));
			}
		}catch(Exception e){
		}
	}

	@Override
	public final List<NativeAdData> getNativeAdContent() {
		// Returns a read-only view of the live list, so ads added by later requests are visible
		// through it.
		return Collections.unmodifiableList(this.adDataList);
	}

}
