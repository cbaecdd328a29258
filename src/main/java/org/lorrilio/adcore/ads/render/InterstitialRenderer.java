/*
 * Shows an interstitial ad inside a dialog. requestInterstitialAd builds and loads an
 * AdContainerView of type 2, then prepares an untitled, transparent, centred dialog.
 * showInterstitial sizes the container, shows the dialog and posts exposure scheduling to the main
 * thread. It does nothing unless requestInterstitialAd created the dialog first. onDestroy
 * dismisses the dialog and releases the view.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.InterstitialCostumEvent;
import org.lorrilio.adcore.utils.AdUtils;

public final class InterstitialRenderer implements InterstitialCostumEvent{

	private AdContainerView adView;
	private Context hostContext;
	private Dialog dialog;
	private Handler handler;
	private JSONObject adConfig;
	AdapterListener listener;
	
	public InterstitialRenderer(){
		// The main-looper handler makes exposure scheduling run on the UI thread after show
		// returns.
		handler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public final void onDestroy() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		if(adView != null){
			adView.release();
			adView = null;
		}
	}

	@Override
	public final void requestInterstitialAd(Context context,
			AdapterListener adapterListener, JSONObject data,
			JSONObject settings) {
		try{
			this.adConfig = settings;
			this.listener = adapterListener;
			// Any exception here or during dialog setup is reported as onNoAd.
			this.adView = new AdContainerView(context, data, settings, adapterListener, 2);
			this.adView.load();
			hostContext = context;
			dialog = new Dialog(context);
			dialog.setCanceledOnTouchOutside(false);
			if(context instanceof Activity){
				dialog.setOwnerActivity((Activity) context);
			}
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// With FLAG_NOT_TOUCH_MODAL cleared, outside touches go to the dialog, and
			// setCanceledOnTouchOutside(false) keeps it open.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			// requestWindowFeature must come before setContentView, which is only called later in
			// showInterstitial.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.gravity = Gravity.CENTER;
	        dialog.getWindow().setAttributes(lp);
	        // Key events go to a DialogKeyListener that holds this renderer.
	        dialog.setOnKeyListener(new DialogKeyListener(this));
		}catch(Exception e){
			adapterListener.onNoAd();
		}
	}

	@Override
	public final void showInterstitial() {
		if(dialog != null){
			// Sizing has three levels of precedence. The default is 250dp wide and five sixths as
			// tall: if 250dp is 500 px, the height is 2500/6 = 416 px. A known ad image size
			// replaces this default. Settings that give both interstitialWidth and
			// interstitialHeight override both.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(AdUtils.dipToPx(hostContext, 250.0F), 
					AdUtils.dipToPx(hostContext, 250.0F)*5/6);
			if(adView.getAdSize() != null){
				layoutParams = new ViewGroup.LayoutParams(adView.getAdSize()[0], adView.getAdSize()[1]);
			}
			if(adConfig != null && adConfig.has("interstitialWidth") && adConfig.has("interstitialHeight")){
				layoutParams = new ViewGroup.LayoutParams(adConfig.optInt("interstitialWidth"), adConfig.optInt("interstitialHeight"));
			}
			// Gives the renderer the dialog it is shown in.
			adView.controller.adDialog = dialog;
			dialog.setContentView(adView, layoutParams);
			dialog.show();
			
			final InterstitialRenderer renderer = this;
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// Rechecked because onDestroy may null adView before the posted task runs.
					if(renderer.adView != null){
						renderer.adView.controller.scheduleExposure(renderer.adView);
					}
				}
			});
		}
	}

}
