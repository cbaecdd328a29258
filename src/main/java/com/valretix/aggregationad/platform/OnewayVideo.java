/*
 * Adapts the Oneway video SDK to the VideoBasePlatform contract. preload first checks by
 * reflection that the SDK class is present, then either initialises the SDK with an inner listener
 * or, if already initialised, reads playability straight into mStatusCode. The listener updates
 * mStatusCode, posts analytics events and forwards outcomes to the VideoEventListener, reading the
 * outer fields mActivity, mVideoEventListener and mGameBlockId when each callback fires. show
 * plays only when mStatusCode is 2.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.OnewaySdkListener;
import mobi.oneway.sdk.OnewayVideoFinishType;

/**
 * Oneway平台视频广告实现类
 */
public class OnewayVideo extends VideoBasePlatform {
	public static final String NAME = "Oneway";
	/**
	 * Loaded by name in preload so a build without the Oneway SDK returns early instead of calling
	 * into it.
	 */
	public static final String CLASS_NAME = "mobi.oneway.sdk.OnewaySdk";
	private static final String VERSION = "1.3.0";
	
	private static final String TAG = "ValretixAd_OnewayVideo";

	private Context mContext;
	private Activity mActivity;
	/**
	 * Values written are 0 before preload, 1 while initialising or not playable, 2 when playable
	 * and 3 once playback starts.
	 */
	private int mStatusCode = 0;
	private String mGameBlockId;
	private VideoEventListener mVideoEventListener;

	@Override
	public String getPlatformName() {
		return NAME;
	}

	@Override
	public int getStatusCode() {
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "OnewayVideo getStatusCode: " + mStatusCode);
		}
		return mStatusCode;
	}

	@Override
	public void preload(Activity pActivity, String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
		// 检测Oneway是否可用
		try {
			// When the class is absent, Class.forName throws, and the catch below returns before
			// any SDK call.
			Class<?> onewayClass = Class.forName(CLASS_NAME);
			if (onewayClass == null) {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.e(TAG, "Oneway is not exist!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 检查传入参数
		if (pActivity == null) {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.e(TAG, "Activity not be null");
			}
			return;
		}
		// Only the app key is required; pBlockId and pAppSecret are never used by this method.
		if (TextUtils.isEmpty(pAppkey)) {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.e(TAG, "appkey not be null");
			}
			return;
		}

		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.v(TAG, "OneWay preload: activity-->" + pActivity + "\nappkey-->" + pAppkey + "\nblockid-->" + pBlockId);
		}
		
		if (mContext == null) {
			mContext = pActivity.getApplicationContext();
		}
		// 赋值
		this.mActivity = pActivity;
		// Replaced on every preload, even with null, and the SDK listener reads this field, so
		// callbacks go to whichever listener the latest preload supplied.
		this.mVideoEventListener = pVideoEventListener;

		// 上报数据分析
		AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", VERSION, NAME, "0"));

		// Only the first initialisation registers a listener; later calls poll playability and
		// call no listener, so callers must read getStatusCode in that path.
		if (!OnewaySdk.isInited()) {
			// 初始化SDK
			OnewaySdkListenerImpl sdkListener = new OnewaySdkListenerImpl();
			OnewaySdk.init(mActivity, pAppkey, sdkListener, true);
			mStatusCode = 1;
		} else {
			if (OnewaySdk.isPlacementAdPlayable()) {// 检查placement是否available
				mStatusCode = 2;
			} else {
				mStatusCode = 1;
			}
		}
	}

	@Override
	public void show(final Activity pActivity, String pBlockId, String pGameBlockId) {
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "OnewayVideo show: " + pGameBlockId);
		}
		if (!TextUtils.isEmpty(pGameBlockId)) {
			this.mGameBlockId = pGameBlockId;
		}

		// Status is not changed here; onAdStart moves it to 3, and it stays 3 after finishing
		// until the next preload recomputes it.
		if (mStatusCode == 2) {
			// 上报数据分析
			AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "16", VERSION, NAME, "0"));

			// 显示广告的接口,showAdVideo()
			OnewaySdk.showAdVideo(pActivity);
		}
	}

	/**
	 * Reads the enclosing instance's fields at call time rather than capturing values at init.
	 */
	private class OnewaySdkListenerImpl implements OnewaySdkListener {
		@Override
		public void onAdReady(String placetmentId) {
			// 视频准备完毕,可以调用OnewaySdk.showAdVideo(mActivity)
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "onAdStart onAdReady-->" + placetmentId);
			}
			mStatusCode = 2;

			// 上报数据分析
			AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "7", VERSION, NAME, "0"));

			if (mVideoEventListener != null) {
				// mGameBlockId is still null if show has not yet received a non-empty id, so this
				// first ready callback can pass null.
				mVideoEventListener.onVideoReady(mActivity, mGameBlockId);
			}
		}

		@Override
		public void onAdStart(String placetmentId) {
			// 广告开始
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "onAdStart placementId-->" + placetmentId);
			}
			
			mStatusCode = 3;

			// 上报数据分析
			AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "1", VERSION, NAME, "0"));

			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoStarted(mActivity, mGameBlockId, NAME);
			}
		}

		@Override
		public void onAdFinish(String placementId, OnewayVideoFinishType result) {
			// result返回的是播放结果
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "onAdFinish result-->" + result.name());
			}

			// 中途跳出
			if (result == OnewayVideoFinishType.SKIPPED) {
				AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "2", VERSION, NAME, "0"));
			    if (mVideoEventListener != null) {
					mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, false);
				}
			} else if (result == OnewayVideoFinishType.COMPLETED) {
				// 上报数据分析
				AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "2", VERSION, NAME, "0"));
				AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, "3", VERSION, NAME, "0"));

				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, true);
				}
			} else if (result == OnewayVideoFinishType.ERROR) {
				if (mVideoEventListener != null) {
					mVideoEventListener.onPlayFailed(mActivity, mGameBlockId);
					mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, false);
				}
			}
		}

		@Override
		public void onSdkError(OnewaySdkError error, String reason) {
			// 错误信息 OnewaySdkError
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "onSdkError error-->" + error.name());
				Log.d(TAG, "onSdkError Message-->" + reason);
			}

			// Leaves mStatusCode unchanged, so a status of 1 or 2 set earlier remains visible to
			// getStatusCode.
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoFailed(mActivity, mGameBlockId);
			}
		}
	}
}
