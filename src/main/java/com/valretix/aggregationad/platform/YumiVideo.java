/*
 * Adapts the YumiMedia SDK to the VideoBasePlatform contract. preload confirms by reflection that
 * the YumiMedia and protobuf classes load, then stores the activity, listener and block id and
 * posts an analytics event. The first time, it also creates and requests a YumiMedia on the UI
 * thread. getStatusCode polls the media and sets the code to 2 once it is prepared, and show plays
 * only when the code is 2. The inner listener sets 3 on first exposure and forwards click, reward
 * and close callbacks. isReady, isPlayed and isReward are shared between these calls and the
 * listener.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiVideo extends VideoBasePlatform{

	private static final String LIB_PROTOBUF = "com.google.protobuf.Message";
	private static final String TAG = "ValretixAd_YumiVideo";

	public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiMedia";
	/**
	 * 0 until the preload runnable runs, 1 while the media is not prepared, 2 once it is prepared,
	 * and 3 after the first exposure when a listener is set.
	 */
	private int mStatusCode = 0;
	private boolean isReward = false;
	/**
	 * Limits the start report and onVideoStarted to one call per play; onMediaClosed clears it.
	 */
	private boolean isPlayed;
	private VideoEventListener mVideoEventListener;
	private Activity mActivity;
	private Context mContext;
	private String mBlockId;
	private YumiMedia mMedia;
	private IYumiMediaListenerImpl mYumiMediaListenerImpl;
	/**
	 * Latches the prepared state, so the prepared analytics event is posted once per load. It is
	 * cleared on exposure.
	 */
	private boolean isReady;
	/**
	 * Block id used in analytics and listener callbacks; it stays null until show receives a
	 * non-empty id.
	 */
	private String mOurBlockId;
	
	@Override
	public String getPlatformName() {
		return "Yumi";
	}

	@Override
	public int getStatusCode() {
		// While isReady holds, the cached code is returned without polling. After an exposure
		// clears isReady, a call re-polls: it returns 2 and posts again if the media is prepared,
		// otherwise 1.
		if(!isReady){
			if(mMedia != null && mMedia.isMediaPrepared()){
				if(AggregationAdConfiguration.DEBUG_MODE){
					Log.d(TAG, "getStatusCode----------->");
				}
				isReady = true;
				mStatusCode = 2;
				AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "7",
						"1.6.0", "Yumi", "0"));
			}else if(mMedia != null && !mMedia.isMediaPrepared() ){
				if(AggregationAdConfiguration.DEBUG_MODE){
					Log.d(TAG, "getStatusCode2----------->");
				}
				mStatusCode = 1;
			}
		}
		return mStatusCode;
	}

	@Override
	public void preload(Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, final VideoEventListener pVideoEventListener) {
		
		try{
			// Class.forName throws when either class is missing; the catch below then returns, so
			// nothing is stored or requested.
			Class<?> yumi = Class.forName(CLASS_NAME);
			Class<?> protobuf = Class.forName(LIB_PROTOBUF);
			if(yumi == null){
				if(AggregationAdConfiguration.DEBUG_MODE){
					Log.e(TAG, "Yumi is not exist!");
				}
			}
			if(protobuf == null){
				if(AggregationAdConfiguration.DEBUG_MODE){
					Log.e(TAG, "Yumi protobuf is not exist!");
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		if(AggregationAdConfiguration.DEBUG_MODE){
			Log.i(TAG, "Yumi preload: " + pActivity + " " + pAppkey + " " + pBlockId);
		}
		mVideoEventListener = pVideoEventListener;
		mActivity = pActivity;
		// mActivity must be non-null here; analytics events use its application context.
		mContext = mActivity.getApplicationContext();
		mBlockId = pBlockId;
		if(AggregationAdConfiguration.DEBUG_MODE){
			Log.i(TAG, "Yumi appkey：" + pAppkey);
			Log.i(TAG, "Yumi blockId：" + mBlockId);
			Log.i(TAG, "Analysis CACHE_START");
		}
		AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6",
					"1.6.0", "Yumi", "0"));
		// The media is created only once. Later preload calls update the listener, activity and
		// block id but reuse the existing mMedia and its app key.
		if(mMedia == null){
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// The status becomes 1 only when the UI thread runs this. Until then
					// getStatusCode can still report 0.
					mStatusCode = 1;
					mMedia = new YumiMedia(mActivity, pAppkey);
					mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
					mMedia.setMediaEventListner(mYumiMediaListenerImpl);
					mMedia.requestYumiMedia();
					if(AggregationAdConfiguration.DEBUG_MODE){
						Log.i(TAG, "Yumi requestYumiMedia");
					}
				}
				
			});
		}
	}

	@Override
	public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
		
		if(AggregationAdConfiguration.DEBUG_MODE){
			Log.i(TAG, "YumiVideo show: " + pOurBlockId);
		}
		// A null or empty id leaves the previous mOurBlockId in place.
		if(null != pOurBlockId && !"".equals(pOurBlockId)){
			mOurBlockId = pOurBlockId;
		}
		// show has no effect unless getStatusCode has already seen the media prepared; playback is
		// posted to the UI thread.
		if(mStatusCode == 2){
			AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16",
					"1.6.0", "Yumi", "0"));
			if(mMedia != null){
				mActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						mMedia.showMedia();
					}
					
				});
			}
		}
	}

	public void onResume() {

	}
	
	public void onPause() {
		
	}
	
	public void onDestory() {
		if(mMedia != null){
			mMedia.onDestory();
		}
	}

	private class IYumiMediaListenerImpl implements IYumiMediaListener{

		@Override
		public void onMediaClicked() {
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Yumi onMediaClicked");
			}
			AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "4",
					"1.6.0", "Yumi", "0"));
			if(mVideoEventListener != null){
				mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
			}
		}

		@Override
		public void onMediaClosed() {
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Yumi onMediaClosed ourblockid-->" + mOurBlockId);
			}
			// Clearing isPlayed lets the next exposure report a start again. onVideoFinished
			// receives whether onMediaIncentived fired, and isReward is reset afterwards so it does
			// not carry over.
			isPlayed = false;
			if(mVideoEventListener != null){
				mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
			}
			isReward = false;
		}

		@Override
		public void onMediaExposure() {
			// Clearing isReady makes the next getStatusCode poll the media again instead of
			// returning the cached 2.
			isReady = false;
			if(!isPlayed){
				if(AggregationAdConfiguration.DEBUG_MODE){
					Log.d(TAG, "Yumi onMediaExposure");
				}
				AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "1",
						"1.6.0", "Yumi", "0"));
				if(mVideoEventListener != null){
					// The code becomes 3 only when a listener is set; without one it stays at its
					// previous value.
					mStatusCode = 3;
					mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, "Yumi");
				}
				isPlayed = true;
			}
		}

		@Override
		public void onMediaIncentived() {
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Yumi onMediaIncentived");
			}
			// isReward stays set until onMediaClosed passes it on and clears it.
			isReward = true;
			// Two analytics events, types 2 and 3, are posted for each reward callback.
			AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "2",
					"1.6.0", "Yumi", "0"));
			AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "3",
					"1.6.0", "Yumi", "0"));
			if(mVideoEventListener != null){
				mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
			}
		}
		
	}
}
