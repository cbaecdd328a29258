/*
 * Runs a rewarded video ad. initialize parses the first ad, fires its tracking URLs and reports
 * success. It then either uses a cached video file at once or starts a download that
 * DownloadCallback completes. showVideo hands the ad data to RewardedAdActivity through static
 * setters and starts it once the video is loaded. onDestroy restores the screen orientation saved
 * during initialize. The package-private fields are shared with DownloadCallback.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.RewardedAdActivity;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.TrackingCallback;
import org.lorrilio.adcore.utils.AdUtils;

public final class RewardedVideoRenderer implements RewardedVideoAdCostumEvent{
	
	/**
	 * Both flags belong to this instance, so each ad reports its own state.
	 */
	private Boolean initialized = false;
	/**
	 * Captured in initialize and restored in onDestroy. The context must be an Activity, or
	 * initialize fails.
	 */
	private int savedOrientation;
	private boolean voiceOn = true;
	private boolean showClose = false;
	RenderAd renderAd;
	RewardedVideoAdAdapterListener adapterListener;
	Context context;
	Boolean videoLoaded = false;
	String trackingUrl = null;
	/**
	 * loadStartTime is set only before a download. loadEndTime is set on a cache hit or by
	 * DownloadCallback and is passed to the activity as end_time.
	 */
	long loadStartTime;
	long loadEndTime;

	@Override
	public final void onDestroy() {
		if (context != null)
			((Activity)context).setRequestedOrientation(savedOrientation);
	}

	@Override
	public final void initialize(Context context,
			RewardedVideoAdAdapterListener adapterListener, JSONObject adParamsBundle,
			JSONObject extrasBundle, String pubIdentifier) {
		try{
			savedOrientation = ((Activity) context).getRequestedOrientation();
			this.adapterListener = adapterListener;
			JSONArray ads = adParamsBundle.getJSONArray("ads");
			JSONObject jsonObject = ads.getJSONObject(0);
			renderAd = new RenderAd(jsonObject);
			this.context = context;
			if(extrasBundle != null){
				// When extras are absent, sound stays on and the close button stays hidden.
				voiceOn = extrasBundle.optBoolean("isVoiceOn", true);
				showClose = extrasBundle.optBoolean("isShowClose", false);
			}
			// Tracking failures are swallowed so initialization still succeeds.
			try{
				for(int i=0;i<renderAd.trackingUrls.length();i++){
					String trackingUrl = renderAd.trackingUrls.optString(i);
					HttpTaskQueue.getInstance().fetch(trackingUrl, new TrackingCallback((Activity) this.context));
				}
			}catch(Exception e){
			}
			// Initialization is reported before the video is available, and onAdLoaded is reported
			// separately.
			initialized = true;
			adapterListener.onInitializationSucceeded(this);
			// The cache path derived from mediaUrl is used as both the download target and the
			// video_path extra.
			File videoCache = new File(AdUtils.getCachePath(renderAd.mediaUrl));
		    if(videoCache.exists()){
		    	// On a cache hit the video counts as loaded within this call, reporting the
		    	// "rv.download.cache" event.
		    	trackingUrl = renderAd.eventUrl;
			    if(trackingUrl.contains("_PBACT_")){
			    	trackingUrl = trackingUrl.replace("_PBACT_", "rv.download.cache");
			    }
			    HttpTaskQueue.getInstance().fetch(trackingUrl, new TrackingCallback((Activity) this.context));	    	
			    loadEndTime = System.currentTimeMillis();
		    	videoLoaded = true;	 
		    	adapterListener.onAdLoaded(this);
		    }else{
		    	// On a miss the code sends the start event, records the start time and downloads
		    	// into the cache path. DownloadCallback then finishes the load.
		    	trackingUrl = renderAd.eventUrl;
		    	if(trackingUrl.contains("_PBACT_")){
		    		trackingUrl = trackingUrl.replace("_PBACT_", "rv.download.start");
		    	}
		    	loadStartTime = System.currentTimeMillis();	    	
		    	HttpTaskQueue.getInstance().fetch(trackingUrl, new TrackingCallback((Activity) this.context));
		    	HttpTaskQueue.getInstance().fetch(renderAd.mediaUrl, new DownloadCallback(this, (Activity) context, AdUtils.getCachePath(renderAd.mediaUrl)));
		    }		
		}catch(Exception e){
			// This catch also receives exceptions thrown after onInitializationSucceeded, such as
			// from the cache lookup.
			e.printStackTrace();
			adapterListener.onInitializationFailed(this, -1);
		}
	}

	@Override
	public final void loadAd(JSONObject adParamsBundle, JSONObject extrasBundle) {
		
	}

	@Override
	public final void showVideo() {
		// Does nothing until this instance has cached its video.
		if(videoLoaded){
			try{
				// A no-op listener, so events raised through the renderer are dropped; the caller's listener
				// reaches the activity through setAdapter instead.
				AdapterListener adapterListener = new AdapterListener() {
					
					@Override
					public void onNoAd() {}
					
					@Override
					public void onLoadAdFailed() {}
					
					@Override
					public void onLandingPageOpened() {}
					
					@Override
					public void onLandingPageClosed() {}
					
					@Override
					public void onAdPreDraw() {}
					
					@Override
					public void onAdPlay() {}
					
					@Override
					public void onAdParamsError() {}
					
					@Override
					public void onAdExposured() {}
					
					@Override
					public void onAdClosed() {}
					
					@Override
					public void onAdClicked() {}
					
					@Override
					public void onADLeftApplication() {}
				};				
				// Type 4 marks the rewarded layout, and no extras bundle is passed.
				AdRenderer renderer = new AdRenderer(renderAd, context, null, adapterListener, 4);
				Intent intent = new Intent(context, RewardedAdActivity.class);			
				intent.putExtra("end_time", loadEndTime);
			    intent.putExtra("click_path", renderAd.actionUrl);
				intent.putExtra("is_voice_on", voiceOn);
				intent.putExtra("is_show_close", showClose);
				intent.putExtra("landing_page_url", renderAd.landingPageUrl);
				intent.putExtra("video_path", AdUtils.getCachePath(renderAd.mediaUrl));
				// These setters store data statically on the activity and run before the opening
				// check. The data is therefore replaced even when no new activity is started.
				RewardedAdActivity.setData(renderAd);
				RewardedAdActivity.setAdapter(this.adapterListener);
				RewardedAdActivity.setVO(renderer);
				if(!RewardedAdActivity.isADActivityOpening()){					
					context.startActivity(intent); 
				}
			}catch(Exception e){}
		}
	}
	
	@Override
	public final boolean isInitialized() {
		// Unboxes the instance flag, which is false until initialize reaches the success call.
		return initialized;
	}

	@Override
	public final boolean isVideoLoaded() {
        return videoLoaded;
    }
}
