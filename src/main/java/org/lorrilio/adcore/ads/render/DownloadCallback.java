/*
 * Handles the result of the video download started by RewardedVideoRenderer. On success it reports
 * a download-end event with the elapsed load time, marks the video loaded and notifies the
 * listener. On error it reports a load failure.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.util.Log;

import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.FileCallback;
import org.lorrilio.adcore.net.callback.TrackingCallback;

final class DownloadCallback extends FileCallback {
	private RewardedVideoRenderer renderer;
	
	DownloadCallback(RewardedVideoRenderer renderer, Activity owner, String location) {
		super(owner, location);
		this.renderer = renderer;
	}

	@Override
	public final void onSuccess(Object entity) {
    	// A null entity is only logged, and the listener is not notified.
    	if(entity != null){
    		renderer.trackingUrl = renderer.renderAd.eventUrl;
			// The duration is appended only when the placeholder is present. For example,
			// "...act=_PBACT_" after 4200 ms becomes "...act=rv.download.end&ext1=4200".
			if(renderer.trackingUrl.contains("_PBACT_")){
				renderer.trackingUrl = renderer.trackingUrl.replace("_PBACT_", "rv.download.end");
				renderer.loadEndTime = System.currentTimeMillis();
				renderer.trackingUrl += "&ext1=" + (renderer.loadEndTime - renderer.loadStartTime);
			}
    		HttpTaskQueue.getInstance().fetch(renderer.trackingUrl, new TrackingCallback((Activity) renderer.context));
    		renderer.videoLoaded = true;
    		renderer.adapterListener.onAdLoaded(renderer);
    	}else{
    		Log.e("lorrilio-ads", "--download-error--");
    	}
	}

	@Override
	public final void onError(Exception e) {
		// Every download error is reported with code -1.
		renderer.adapterListener.onAdFailedToLoad(renderer, -1);
	}
}
