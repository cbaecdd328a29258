/*
 * Wraps the Mobvista rewarded-video SDK behind the VideoBasePlatform contract used by the
 * aggregation layer. preload initialises the SDK once per process and creates a single
 * reward-video handler; the handler's listener then moves statusCode through loading, ready, shown
 * and failed while posting analytics events and forwarding each outcome to the VideoEventListener.
 * show only plays when statusCode is 2, so a caller must preload and wait for onVideoReady (or
 * poll getStatusCode) first. The listener and report calls read the shared fields mOurBlockId and
 * mContext, so values set by later preload or show calls reach earlier-registered callbacks.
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
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.Map;

/**
 * Mobvista视频广告实现类
 */
public class MobvistaVideo extends VideoBasePlatform {
	private static final String TAG = "ValretixAd_MobvistaVideo";

	/**
	 * Values written here are 0 before any load, 1 while a reload is pending, 2 when the handler
	 * reports ready, 3 once the ad has been shown and 4 after a load, show or readiness failure.
	 */
	private int statusCode = 0;

	private String mAppkey;
	private String mAppSecret;
	private String mBlockId = "";
	/**
	 * Starts empty and is only set by show, so listener calls fired before the first show pass an
	 * empty block id.
	 */
	private String mOurBlockId = "";
	private Context mContext;

	private MVRewardVideoHandler mMvRewardVideoHandler;
	private VideoEventListener mVideoEventListener;
	private boolean isPostReady = false;

	@Override
	public void preload(final Activity activity, final String appkey, final String blockId, final String appSecret, VideoEventListener pVideoEventListener) {
		if(AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "Mobvista preload: " + appkey + " " + blockId);
		}

		// 记录回调接口
		if (pVideoEventListener != null) {
			this.mVideoEventListener = pVideoEventListener;
		}
		// Only the first preload sets the context; later activities do not replace it.
		if (mContext == null) {
			mContext = activity.getApplicationContext();
		}
		if (!TextUtils.isEmpty(appkey)) {
			this.mAppkey = appkey;
		}
		if (!TextUtils.isEmpty(appSecret)) {
			this.mAppSecret = appSecret;
		}
		// An empty block id fails at once through onVideoFailed and returns before any SDK work,
		// so statusCode is left unchanged.
		if (!TextUtils.isEmpty(blockId)) {
			this.mBlockId = blockId;
		} else {
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoFailed(activity, mOurBlockId);
			}
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A process-wide flag, set before init, so the SDK is initialised once even across
				// several instances; it uses the stored key and secret, which may come from an
				// earlier call if this one passed empty values.
				if (!AggregationAdConfiguration.mobvistaStatus) {
					AggregationAdConfiguration.mobvistaStatus = true;
					// 第一步初始化SDK
					if(AggregationAdConfiguration.DEBUG_MODE) {
						Log.i(TAG, "Mobvista init: " + appkey);
					}

					MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
					Map<String, String> maps = sdk.getMVConfigurationMap(mAppSecret, mAppkey);
					sdk.init(maps, mContext);
				}

				// The handler is created only once, so its block id and the activity captured by
				// its listener come from the first successful preload; later block ids do not
				// change it.
				if (mMvRewardVideoHandler != null) {
					if (mMvRewardVideoHandler.isReady()) {
						// 如果已加载好就直接触发加载成功
						statusCode = 2;
						
						// 上报数据分析
						AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", "8.1.42", "Mobvista", "0"));
						// Posting both event "6" and event "7" here keeps the request and ready
						// reports paired even though no new load happens.
						AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "7", "8.1.42", "Mobvista", "0"));

						if (mVideoEventListener != null) {
							mVideoEventListener.onVideoReady(activity, mOurBlockId);
						}
					} else {
						
						if(AggregationAdConfiguration.DEBUG_MODE) {
							Log.i(TAG, "load again\uff1a " + mMvRewardVideoHandler.isReady());
						}

						// 未准备好则重新加载
						statusCode = 1;
						
						// 上报数据分析
						AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", "8.1.42", "Mobvista", "0"));

						// The listener registered when the handler was created will report the
						// result of this load.
						mMvRewardVideoHandler.load();
					}
				} else {
					// 通过已有广告位ID创建激励视频广告请求类
					mMvRewardVideoHandler = new MVRewardVideoHandler(activity, mBlockId);
					// 设置监听
					mMvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
						/**
						 * 广告加载成功，即缓存成功回调 Success of ad loading,  that is, success of cache
						 */
						public void onVideoLoadSuccess() {
							if(AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onVideoLoadSuccess");
							}

							// A load success without isReady sets status 4 and notifies nobody, so
							// the caller only sees it through getStatusCode.
							if(mMvRewardVideoHandler.isReady()) {
								statusCode = 2;
								
								// 上报数据分析
								AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "7", "8.1.42", "Mobvista", "0"));

								if (mVideoEventListener != null) {
									mVideoEventListener.onVideoReady(activity, mOurBlockId);
								}
							} else {
								statusCode = 4;
							}
						}

						/**
						 * 广告加载失败回调 Failure of ad loading
						 */
						public void onVideoLoadFail() {
							if(AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onVideoLoadFail");
							}

							statusCode = 4;

							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoFailed(activity, mOurBlockId);
							}
						}

						/**
						 * 广告开始展示，展示成功回调 Start displaying ads, the callback for successfully displaying
						 */
						public void onAdShow() {
							if(AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onAdShow");
							}
							statusCode = 3;

							// 上报数据分析
							AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "1", "8.1.42", "Mobvista", "0"));				
							
							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoStarted(activity, mOurBlockId, "Mobvista");
							}
						}

						/**
						 * 广告展示结束关闭回调 This callback is invoked when ad is closed
						 * 
						 * @param isCompleteView 广告是否播装完毕
						 * 					     Whether ad is completely displayed
						 */
						public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
							if(AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onAdClose: " + isCompleteView);
							}

							// 上报数据分析
							AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "2", "8.1.42", "Mobvista", "0"));
							if(isCompleteView) {
								// 上报数据分析
								AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "3", "8.1.42", "Mobvista", "0"));
							}
							
							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoFinished(activity, mOurBlockId, isCompleteView);
							}
						}

						/**
						 * 广告展示失败 Fail to display ads
						 */
						public void onShowFail(String reason) {
							if(AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onShowFail: " + reason);
							}

							statusCode = 4;

							if (mVideoEventListener != null) {
								mVideoEventListener.onPlayFailed(activity, mOurBlockId);
							}
						}

						/**
						 * 广告点击回调 This callback is invoked when ad is clicked on
						 */
						public void onVideoAdClicked(String unitId) {
							if(AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onVideoAdClicked: " + unitId);
							}

							// 上报数据分析
							AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "4", "8.1.42", "Mobvista", "0"));

							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoClick(activity, mOurBlockId);
							}
						}
					});

					// 上报数据分析
					AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", "8.1.42", "Mobvista", "0"));

					// 加载广告
					mMvRewardVideoHandler.load();
				}
			}
		});
	}

	/**
	 * Does nothing when the handler is missing or statusCode is not 2; no failure callback is sent
	 * in that case.
	 */
	@Override
	public void show(final Activity activity, final String blockId, final String ourBlockId) {
		if(AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "Mobvista show: " + ourBlockId);
		}

		if (!TextUtils.isEmpty(ourBlockId)) {
			// Storing the id here lets the listener's later show, close and click reports carry
			// it.
			this.mOurBlockId = ourBlockId;
		}

		if (mMvRewardVideoHandler != null && statusCode == 2) {
			if (mMvRewardVideoHandler.isReady()) {
				// 上报数据分析
				AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "8.1.42", "Mobvista", "0"));
				
				mMvRewardVideoHandler.show("");
			} else {
				// Readiness was lost after status 2, so status drops to 4 and a reload starts; the
				// listener will move it back to 2 on success.
				statusCode = 4;
				// 未准备好则重新加载
				mMvRewardVideoHandler.load();

				if (mVideoEventListener != null) {
					mVideoEventListener.onPlayFailed(activity, ourBlockId);
				}
			}
		}
	}

	@Override
	public int getStatusCode() {
		if(AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "Mobvista getStatusCode: " + statusCode);
		}
		return statusCode;
	}

	@Override
	public String getPlatformName() {
		return "Mobvista";
	}
}
