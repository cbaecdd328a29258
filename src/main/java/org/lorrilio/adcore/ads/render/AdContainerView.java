/*
 * Builds a RelativeLayout that hosts one ad. The constructor picks layout params from the view
 * type and parses the first entry of "ads" into a RenderAd. It then creates an AdRenderer and
 * prepares a DownloadAction callback. load dispatches on the ad type to one of the renderer's
 * render methods and passes that callback and this view. PositionTouchListener writes tap
 * coordinates into the package fields. release posts teardown of the renderer and drops this
 * view's references.
 */
package org.lorrilio.adcore.ads.render;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.nuts.EncodedImages;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.utils.AdUtils;

public final class AdContainerView extends RelativeLayout{
	
	RenderAd renderAd;
	AdRenderer controller;
	/**
	 * Written by PositionTouchListener on touch down and up, then substituted into
	 * renderAd.actionUrl.
	 */
	int downX;
	int downY;
	int upX;
	int upY;
	private int viewType;
	private RelativeLayout.LayoutParams layoutParams;
	private AdapterListener adapterListener;
	private View overlayView;
	private OnClickListener clickListener;
	private OnTouchListener touchListener;
	private DownloadAction actionCallback;

	public AdContainerView(Context context, JSONObject adParamsBundle,
			JSONObject extrasBundle, AdapterListener adapterListener, int type) {
		super(context);
		try{
			switch (type) {
			case 1:
				// A banner (type 1) is full width with height scaled 50/320 to the screen width.
				// For example, a screen width of 1080 gives 54000/320 = 168 px. These params are
				// reused later for the overlay view.
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AdUtils.getScreenWidth(context)*50/320);
				break;
			case 2:
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				break;
			case 3:
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				break;
			default:
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				break;
			}
		}catch(Exception e){
		}
		viewType = type;
		this.adapterListener = adapterListener;
		try {
			// getJSONArray and getJSONObject throw when "ads" is missing or empty. The constructor
			// then reports onNoAd and leaves controller and renderAd null, so load returns at
			// once.
			JSONArray ads = adParamsBundle.getJSONArray("ads");
			JSONObject jsonObject = ads.getJSONObject(0);
			this.renderAd = new RenderAd(jsonObject);
			if(renderAd.type.equalsIgnoreCase("video")){
				// A "video" type is replaced by whatever the queue's nextAdType returns before
				// load dispatches on it.
				renderAd.type = HttpTaskQueue.getInstance().nextAdType();
			}
			controller = new AdRenderer(renderAd, context, extrasBundle, adapterListener, type);
			final AdContainerView container = this;
			actionCallback = new DownloadAction() {
				
				@Override
				public void showDownloadPrompt() {
					// 准备下载确认对话框
					if(controller.adData.actionType != 1){
						controller.dialogBuilder = new AlertDialog.Builder(controller.context);
						StringBuilder builder = new StringBuilder();
						// A network type of 1 chooses the first prompt message; any other value
						// chooses the second.
						if(AdUtils.getNetworkType(controller.context) == 1){
							builder.append("\u662f\u5426\u4e0b\u8f7d\u8be5\u5e94\u7528?");
						}else{
							builder.append("\u60a8\u5f53\u524d\u4e3a\u975eWIFI\u7f51\u7edc\u73af\u5883,\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d?");
						}
						controller.dialogBuilder.setMessage(builder.toString()).setCancelable(true);
						controller.dialogBuilder.setPositiveButton("\u786e\u8ba4", new DownloadConfirmListener(controller));
						controller.dialogBuilder.setNegativeButton("\u53d6\u6d88", new DownloadCancelListener(controller));
						controller.dialog = controller.dialogBuilder.create();
					}
					// The transparent overlay uses the same layout params as the container and
					// sits on top of the rendered ad to catch clicks. The touch listener returns
					// false, so the click listener still fires after each tap.
					overlayView = new View(container.getContext());
					overlayView.setLayoutParams(layoutParams);
					overlayView.setBackgroundColor(Color.TRANSPARENT);
					clickListener = new OverlayClickListener(container);
					overlayView.setOnClickListener(clickListener);
					touchListener = new PositionTouchListener(container);
					overlayView.setOnTouchListener(touchListener);
					container.addView(overlayView);
					// Only the interstitial view (type 2) adds a 20dp close icon pinned to the
					// top-right corner.
					if(container.viewType == 2){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								AdUtils.dipToPx(controller.context, 20.0F), AdUtils.dipToPx(controller.context, 20.0F));
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.setMargins(0, 10, 10, 0);
						// The icon is created and decoded once per controller and reused if this
						// callback runs again.
						if(controller.closeIcon == null){
							controller.closeIcon = new ImageView(controller.context);
							controller.closeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
							byte[] bytes = Base64.decode(EncodedImages.CLOSE_ICON, Base64.NO_WRAP);
							controller.closeIcon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
							controller.closeIcon.setTag("lorrilio");
							controller.closeIcon.setOnClickListener(new CloseButtonListener(controller));
						}
						container.addView(controller.closeIcon, params);
					}
				}
			};
		} catch (JSONException e) {
			adapterListener.onNoAd();
		}
	}
	
	
	/**
	 * 广告释放
	 */
	public final void release(){
		try{
			if(controller != null){
				// Teardown runs through the queue's handler. Nulling renderAd makes any later load
				// call return early.
				HttpTaskQueue.getInstance().getHandler().post(new ViewDestroyTask(controller));
			}	
			renderAd = null;			
			adapterListener = null;
			clickListener = null;
			touchListener = null;
			actionCallback = null;
			layoutParams = null;
			if(overlayView != null){
				overlayView = null;
			}
		}catch(Exception e){}
	}
	

	/**
	 * 加载广告
	 */
	public final void load() throws RuntimeException{
		// Guards against a failed constructor or a call made after release.
		if(controller == null || renderAd == null){
			return;
		}
		if(renderAd.type.equalsIgnoreCase("html")){
			controller.renderHtml(getContext(), actionCallback, this, true);
		}else if(renderAd.type.equalsIgnoreCase("image")){
			controller.renderImage(getContext(), actionCallback, this);
		}else if(renderAd.type.equalsIgnoreCase("video")){
			controller.renderFeed(getContext(), actionCallback, this);
		}else{
			// Any type other than html, image or video is reported as no ad.
			adapterListener.onNoAd();
		}		
	}
	
	
	public final int[] getAdSize(){
		// Returns the size the renderer recorded for the image, or null when none was set.
		// InterstitialRenderer uses it to size its dialog.
		if(controller.imageSize != null){
			return controller.imageSize;
		}
		return null;
	}
	
	public interface DownloadAction{
		/**
		 * 下载提示
		 */
		void showDownloadPrompt();
	}
}
