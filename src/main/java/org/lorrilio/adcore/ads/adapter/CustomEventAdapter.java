/*
 * Sends banner, interstitial, native, rewarded video and splash requests to an event object picked
 * by class name: "LORRILIO" picks a built-in renderer, and any other name is created by
 * reflection. The created event is kept in one field per format. Later calls such as
 * getBannerView, getNativeAdContent, showInterstitial, loadAd, showVideo, isInitialized and
 * isVideoLoaded forward to that field, so a request for the same format has to come first. Errors
 * raised while creating or requesting are passed to the listener as onNoAd, or as onAdFailedToLoad
 * for rewarded video, instead of being thrown.
 */
package org.lorrilio.adcore.ads.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.BannerAdatper;
import org.lorrilio.adcore.ads.adapter.extras.InterstitialAdapter;
import org.lorrilio.adcore.ads.adapter.extras.NativeAdapter;
import org.lorrilio.adcore.ads.adapter.extras.RewardedVideoAdAdapter;
import org.lorrilio.adcore.ads.adapter.extras.SplashAdapter;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.BannerCostumEvent;
import org.lorrilio.adcore.ads.costumevent.InterstitialCostumEvent;
import org.lorrilio.adcore.ads.costumevent.NativeCostumEvent;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.costumevent.SplashCostumEvent;
import org.lorrilio.adcore.ads.render.BannerRenderer;
import org.lorrilio.adcore.ads.render.InterstitialRenderer;
import org.lorrilio.adcore.ads.render.NativeRenderer;
import org.lorrilio.adcore.ads.render.RewardedVideoRenderer;
import org.lorrilio.adcore.ads.render.LorrilioSplashEvent;
import org.lorrilio.ads.NativeAdData;

public class CustomEventAdapter implements BannerAdatper, InterstitialAdapter, NativeAdapter,
         RewardedVideoAdAdapter, SplashAdapter {

	static final String TAG = "CustomEventAdapter";
	
	/**
	 * Each field holds the event from the latest request of its format, and the next request of
	 * that format replaces it.
	 */
	BannerCostumEvent bannerCustomEvent;
	InterstitialCostumEvent interstitialCustomEvent;
	NativeCostumEvent nativeCustomEvent;
	RewardedVideoAdCostumEvent rewardedVideoAdCostumEvent;
	SplashCostumEvent splashCustomEvent;
	
	/**
	 * 根据类名创建一个自定义事件对象
	 * @param className 事件类名
	 * @return 创建的对象，失败时返回 null
	 */
	private static <T> T newInstance(String className){
		// Needs a public no-argument constructor. Any Throwable, such as an unknown class or a
		// failing constructor, leaves the result null. The cast to T is unchecked, so a class of
		// the wrong type throws ClassCastException only when the caller assigns the result.
		T instance = null;
		try {
			instance = (T) Class.forName(className).newInstance();
		} catch (Throwable e) {
		}
		return instance;
	}

	@Override
	public void onDestroy() {
		// The rewarded video event is not included in this teardown.
		if (bannerCustomEvent != null) bannerCustomEvent.onDestroy();
		if (interstitialCustomEvent != null) interstitialCustomEvent.onDestroy();
		if (nativeCustomEvent != null) nativeCustomEvent.onDestroy();
        if (splashCustomEvent != null) splashCustomEvent.onDestroy();
        
	}

	@Override
	public View getBannerView() {
		// Needs a prior banner request that created an event; otherwise bannerCustomEvent is null
		// here.
		return bannerCustomEvent.getBannerView();
	}

	@Override
	public void requestBannerAd(Context context, AdapterListener listener, JSONObject tagParams, Map<String, String> serverParams,
			String className, JSONObject extras) {
		
		try {
			
			// "LORRILIO" in any letter case selects the built-in renderer; any other name is loaded
			// by reflection. A null className throws here and is reported as no ad.
			if (className.equalsIgnoreCase("LORRILIO")) { 
				bannerCustomEvent = new BannerRenderer();
				if (bannerCustomEvent == null)  
				 	listener.onNoAd();
				else 
					bannerCustomEvent.requestBannerAd(context, listener, tagParams, serverParams, extras);
				
			}else{
				// If the class has the wrong type, ClassCastException is raised at this assignment
				// and the catch below turns it into onNoAd.
				bannerCustomEvent = newInstance(className);
				if (bannerCustomEvent == null) 
					listener.onNoAd();
				else
					bannerCustomEvent.requestBannerAd(context, listener, tagParams, serverParams, extras);
			}
		} catch (Exception e) {
			// This also catches exceptions thrown inside the event's own request call, as long as
			// they happen synchronously.
			listener.onNoAd();
		}
	}


	@Override
	public void requestNativeAd(Context context, AdapterListener listener, JSONObject tagParams, Map<String, String> serverParams,
			String className) {
		try {
			// Works like the banner path, except that no extras are passed to the native event.
			if (className.equalsIgnoreCase("LORRILIO")) { 
				nativeCustomEvent = new NativeRenderer();
				if (nativeCustomEvent == null)  
				 	listener.onNoAd();
				else 
					nativeCustomEvent.requestNativeAd(context, listener, tagParams, serverParams);
				
			}else{
				nativeCustomEvent = newInstance(className);
				if (nativeCustomEvent == null) 
					listener.onNoAd();
				else
					nativeCustomEvent.requestNativeAd(context, listener, tagParams, serverParams);
			}
		} catch (Exception e) {
			listener.onNoAd();
		}
	}


	@Override
	public List<NativeAdData> getNativeAdContent() {
		// Needs a prior native request that created an event.
		return nativeCustomEvent.getNativeAdContent();
	}


	@Override
	public void requestInterstitialAd(Context context,  
			AdapterListener listener, JSONObject tagParams, String className,
			JSONObject extras) {
		try {
			if (className.equalsIgnoreCase("LORRILIO")) { 
				interstitialCustomEvent = new InterstitialRenderer();
				if (interstitialCustomEvent == null)  
				 	listener.onNoAd();
				else 
					interstitialCustomEvent.requestInterstitialAd(context, listener, tagParams, extras);
				
			}else{
				interstitialCustomEvent = newInstance(className);
				if (interstitialCustomEvent == null) 
					listener.onNoAd();
				else
					interstitialCustomEvent.requestInterstitialAd(context, listener, tagParams, extras);
			}
		} catch (Exception e) {
			listener.onNoAd();
		}
	}


	@Override
	public void showInterstitial() {
		// Does nothing until an interstitial request has created an event.
		if (interstitialCustomEvent != null) interstitialCustomEvent.showInterstitial();
	}


	@Override
	public void requestSplashAd(Context context, AdapterListener listener,
			JSONObject tagParams, ViewGroup container, String className,
			JSONObject extras) {
		try {
			
			if (className.equalsIgnoreCase("LORRILIO")) { 
				splashCustomEvent = new LorrilioSplashEvent();
				if (splashCustomEvent == null)  
				 	listener.onNoAd();
				else 
					splashCustomEvent.requestSplashAd(context, listener, tagParams, extras, container);
				
			}else{ 
				splashCustomEvent = newInstance(className); 
				if (splashCustomEvent == null) 
					listener.onNoAd();
				else 
					splashCustomEvent.requestSplashAd(context, listener, tagParams, extras, container);
 			}
		} catch (Exception e) {
			listener.onNoAd();
		}
	}


	/**
	 * Failures go to onAdFailedToLoad with code 0 instead of onNoAd. The built-in path calls
	 * initialize without a null check.
	 */
	public void requestRewardedVideoAd(Context context,
			RewardedVideoAdAdapterListener listener, JSONObject tagParams,
			JSONObject extras, String className) {
		try {
			
			if (className.equalsIgnoreCase("LORRILIO")) { 
				rewardedVideoAdCostumEvent = new RewardedVideoRenderer();
				rewardedVideoAdCostumEvent.initialize(context, listener, tagParams,
						extras, className);
				
			}else{
				rewardedVideoAdCostumEvent = newInstance(className);
				if (rewardedVideoAdCostumEvent == null) 
					listener.onAdFailedToLoad(rewardedVideoAdCostumEvent, 0);
				else
					rewardedVideoAdCostumEvent.initialize(context, listener, tagParams,
							extras, className);
			}
		} catch (Exception e) {
			// Passes whatever the field holds at this point. If the exception came before
			// assignment, for example a null className, that is the event from an earlier request.
			listener.onAdFailedToLoad(rewardedVideoAdCostumEvent, 0);
		}
	}


	@Override
	public void loadAd(JSONObject tagParams, JSONObject extras) {
		// Needs requestRewardedVideoAd to have run first, since that call both creates the event
		// and initializes it.
		rewardedVideoAdCostumEvent.loadAd(tagParams, extras);
	}


	@Override
	public void showVideo() {
		rewardedVideoAdCostumEvent.showVideo();
	}


	@Override
	public boolean isInitialized() {
		return rewardedVideoAdCostumEvent.isInitialized();
	}


	@Override
	public boolean isVideoLoaded() {
		return rewardedVideoAdCostumEvent.isVideoLoaded();
	}
}
