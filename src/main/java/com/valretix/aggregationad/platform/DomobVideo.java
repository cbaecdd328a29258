/*
 * Adapts the Domob independent-video SDK to VideoBasePlatform. preload first checks that the SDK
 * class can be loaded and posts event "6". On the first call it inits the video manager on the UI
 * thread and registers a DomobListener; on later calls it reports the cached state or asks the SDK
 * to check availability. The listener's load and availability callbacks write isCacheReady and
 * mStatusCode, which getStatusCode returns directly. The listener's play callbacks post analytics
 * events, track isReward from completion to close, and forward results to the VideoEventListener.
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
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

/**
 * Adapter for the Domob video SDK. After the first preload, mStatusCode changes mainly in
 * videoDidFinishLoad and videoVailable, and show() presents only at 2.
 */
public class DomobVideo extends VideoBasePlatform {

	public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";
	public static final String NAME = "Domob";
	private static final String VERSION = "1.1.2";
	private static final String TAG = "ValretixAd_DomobVideo";

	private Activity mActivity;
	private Context mContext;
	private VideoEventListener mVideoEventListener;
	private int mStatusCode = 0;
	private String mOurBlockId;
	private boolean isCacheReady;
	private boolean isReward;
	private DomobListener mDomobListener;

	@Override
	public String getPlatformName() {
		return NAME;
	}

	@Override
	public int getStatusCode() {
		return mStatusCode;
	}

	@Override
	public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
		try {
			// If the SDK is absent, Class.forName throws and is caught, so preload returns before
			// any field is set.
			Class<?> clazz = Class.forName(CLASS_NAME);
			if (clazz == null && AggregationAdConfiguration.DEBUG_MODE) {
				Log.e(TAG, "Domob is not exist!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "Domob preload: " + pActivity + " " + pAppkey + " " + pBlockId);
		}
		// Replaced on every call, null included.
		mVideoEventListener = pVideoEventListener;
		mActivity = pActivity;
		// The context from the first activity is kept for later analytics posts.
		if (mContext == null) {
			mContext = pActivity.getApplicationContext();
		}
		// Posted on every preload that gets past the class check, including when a video is
		// already cached.
		AnalysisBuilder.getInstance().postEvent(mContext,
				InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6", VERSION, NAME, "0"));
		if (mDomobListener == null) {
			mStatusCode = 0;
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Status 1 is set on the UI thread just before init; the registered listener
					// then moves it on.
					mStatusCode = 1;
					IndependentVideoManager.newInstance().init(mActivity, pAppkey);
					IndependentVideoManager.newInstance().disableShowAlert(mActivity, false);
					mDomobListener = new DomobListener();
					IndependentVideoManager.newInstance().addIndependentVideoListener(mDomobListener);
				}
			});
		} else {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.i(TAG, "Domob preload isCacheReady-->" + isCacheReady);
			}
			// A known cache gives status 2 at once. Otherwise status 1 is set, and the SDK answers
			// checkVideoAvailable through videoVailable.
			if (isCacheReady) {
				mStatusCode = 2;
			} else {
				mStatusCode = 1;
				IndependentVideoManager.newInstance().checkVideoAvailable(mActivity);
			}
		}
	}

	@Override
	public void show(final Activity pActivity, final String pBlockId, final String pOurBlockId) {
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "DomobVideo show: " + pActivity);
		}
		// An empty id keeps the previous one for analytics and listener calls.
		if (!TextUtils.isEmpty(pOurBlockId)) {
			mOurBlockId = pOurBlockId;
		}
		// Status 2 comes from a finished load, the finished-cache state or a preload that found the
		// cache ready.
		if (mStatusCode == 2) {
			// show itself changes neither the status nor the cache flag; only the listener
			// callbacks move them.
			AnalysisBuilder.getInstance().postEvent(mContext,
					InterstitalAggregationSDK.getInstance().generateReportInfoBean(
							mOurBlockId, "16", VERSION, NAME, "0"));
			IndependentVideoManager.newInstance().presentIndependentVideo(pActivity);
		}
	}

	private class DomobListener implements IndependentVideoListener {

		@Override
		public void videoDidStartLoad() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "Domob videoDidStartLoad");
			}
			// A new load drops the earlier cached state. Status stays as it was until the load
			// finishes or videoVailable reports.
			isCacheReady = false;
		}

		@Override
		public void videoDidFinishLoad(boolean isFinished) {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "Domob videoDidFinishLoad-->" + isFinished);
			}
			//如果广告缓存成功
			if (isFinished == true) {
				isCacheReady = true;
				mStatusCode = 2;
				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
				}
			}
		}

		@Override
		public void videoDidLoadError(String videoId) {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "Domob videoPlayError-->" + videoId);
			}
			// Clears the reward but leaves mStatusCode as it was.
			isReward = false;
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
			}
		}

		@Override
		public void videoDidClosed() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "Domob videoDidClosed");
				Log.d(TAG, "Domob isReward-->" + isReward);
			}
			// isReward is true only if videoCompletePlay ran before this close. For example,
			// complete then close posts event "3" and passes true; close alone passes false.
			if (isReward) {
				AnalysisBuilder.getInstance().postEvent(mContext,
						InterstitalAggregationSDK.getInstance().generateReportInfoBean(
								mOurBlockId, "3", VERSION, NAME, "0"));
			}
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
			}
			// Reset so that the next presentation starts unrewarded.
			isReward = false;
		}

		@Override
		public void videoCompletePlay() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "Domob videoCompletePlay");
			}
			isReward = true;
			//播放完成
			AnalysisBuilder.getInstance().postEvent(mContext,
					InterstitalAggregationSDK.getInstance().generateReportInfoBean(
							mOurBlockId, "2", VERSION, NAME, "0"));
		}

		@Override
		public void videoPlayError(String videoId) {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.e(TAG, "Domob videoPlayError-->" + videoId);
			}
			isReward = false;
			//视频播放失败
			if (mVideoEventListener != null) {
				mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
			}
		}

		@Override
		public void videoWillPresent() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "Domob videoWillPresent");
			}
			//开始播放
			AnalysisBuilder.getInstance().postEvent(mContext,
					InterstitalAggregationSDK.getInstance().generateReportInfoBean(
							mOurBlockId, "1", VERSION, NAME, "0"));
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
			}
		}

		@Override
		public void videoVailable(IndependentVideoAvailableState availableState) {
			// Downloading and no-ad both clear the cache and set 4. A finished cache sets 2 and
			// posts event "7". Other states change nothing.
			switch (availableState) {
			case VideoStateDownloading:
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "Domob VideoStateDownloading");
				}
				isCacheReady = false;
				mStatusCode = 4;
				//视频加载中
				break;
			case VideoStateFinishedCache:
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "Domob VideoStateFinishedCache");
				}
				isCacheReady = true;
				mStatusCode = 2;
				//已缓存
				AnalysisBuilder.getInstance().postEvent(mContext,
						InterstitalAggregationSDK.getInstance().generateReportInfoBean(
								"", "7", VERSION, NAME, "0"));
				break;
			case VideoStateNoExist:
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "Domob VideoStateNoExist");
				}
				isCacheReady = false;
				mStatusCode = 4;
				//没有广告
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Removes the listener registered at init and clears mDomobListener, so a later preload inits
	 * again and registers a new listener.
	 */
	public void onDestroy() {
		// The null check makes repeated calls do nothing after the first.
		if (mDomobListener != null) {
			IndependentVideoManager.newInstance().removeIndependentVideoListener(mDomobListener);
			mDomobListener = null;
		}
	}
}
