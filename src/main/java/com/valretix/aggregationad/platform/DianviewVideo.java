/*
 * Adapts the Dianjoy video SDK to VideoBasePlatform. preload stores the activity, app key and
 * block id, then runs a single SDK init on the UI thread; its callback sets initSuccess.
 * getStatusCode asks the SDK whether the buffer can be shown and, if so, sets the status to 2 and
 * marks the cache ready. show plays the buffer through one reused DianViewPlayListener, whose
 * callbacks post analytics events and forward results to the VideoEventListener. isCacheReady
 * becomes true only inside getStatusCode, so the expected order is preload, then getStatusCode,
 * then show.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianjoy.video.DianViewListener;
import com.dianjoy.video.DianViewVideo;
import com.dianjoy.video.DianViewVideoPlayListener;
import com.dianjoy.video.ScreenOrientationTpye;
import com.dianjoy.video.VideoCommon;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import org.json.JSONObject;

public class DianviewVideo extends VideoBasePlatform {

	private static final String TAG = "ValretixAd_DianviewVideo";
	public static final String CLASS_NAME = "com.dianjoy.video.DianViewVideo";

	private Activity mActivity;
	private Context mContext;
    private VideoEventListener mVideoEventListener;
    private DianViewPlayListener mPlayListener;
    private boolean isInitFirst = true;
	/**
	 * Returned to the caller. Starts at 0, becomes 1 when init starts, 2 when the buffer can be
	 * shown, 3 on show and close, and 4 on init or play failure.
	 */
	private int mStatusCode = 0;
	private boolean initSuccess;
	/**
	 * Set only by getStatusCode and cleared by show and onVideoPlayClose; it gates show and the
	 * event "6" and "7" reports.
	 */
	private boolean isCacheReady = false;
	private boolean isReward = false;
	private String mOurBlockId;
	private String mAppkey;
	private String mBlockId;
	/**
	 * Set in show so that onVideoPlaySuccess posts event "1" once per show.
	 */
	private boolean isVideoStart;

	@Override
	public String getPlatformName() {
		return "Dianview";
	}

	@Override
	public int getStatusCode() {
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "DianView getStatusCode: " + mStatusCode);
		}
		// Unless all four hold, the SDK is not queried and the earlier status is returned. A false
		// canShowBuffer also leaves mStatusCode and isCacheReady as they were.
		if (mActivity != null && !TextUtils.isEmpty(mBlockId) && !TextUtils.isEmpty(mAppkey) && initSuccess) {
			long when1 = System.currentTimeMillis();
			if (DianViewVideo.canShowBuffer(mActivity, mBlockId)) {
				long when2 = System.currentTimeMillis();
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "getStatusCode time-->" + (when2 - when1));
				}
				// Event "7" is posted only on the first positive check after the flag was cleared.
				// For example, three polls in a row before a show post it once.
				if (!isCacheReady) {
					if (AggregationAdConfiguration.DEBUG_MODE) {
						Log.i(TAG, "DianView AnalysisBuilder CACHE_READY");
					}
					AnalysisBuilder.getInstance().postEvent(mContext,
							InterstitalAggregationSDK.getInstance().generateReportInfoBean(
									"",
									"7",
									"1.3.0",
									getPlatformName(),
									"0"));
				}
				mStatusCode = 2;
				isCacheReady = true;
			}
		} else {
			Log.i(TAG, "DianView getStatusCode mActivity:" + mActivity + "   blockId:" + mBlockId + "  appKey:" + mAppkey + "  initSuccess:" + initSuccess);
		}
		return mStatusCode;
	}

	@Override
	public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pListener) {
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "DianView preload: " + pActivity + " " + pAppkey + " " + pBlockId);
		}
		mActivity = pActivity;
		// pActivity must be non-null here; the application context is kept for analytics posts.
		mContext = mActivity.getApplicationContext();
		mBlockId = pBlockId;
		mAppkey = pAppkey;
		// A null listener keeps the one from an earlier preload.
		if (pListener != null) {
			mVideoEventListener = pListener;
		}
		// The ids are stored even when empty, so getStatusCode later logs them. No init is
		// attempted and the status stays unchanged.
		if (TextUtils.isEmpty(pBlockId) || TextUtils.isEmpty(pAppkey)) {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.e(TAG, "Dianview must " + "Must set third party Ad Id");
			}
			return;
		}
		// isInitFirst is read here and reset in the SDK callbacks, so init starts from the UI
		// thread.
		pActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Init runs once. A non-1 status, an unparsable or empty response or onVideoError
				// sets the flag back to true, so a later preload retries init.
				if (isInitFirst) {
					isInitFirst = false;
					// Event "6" is skipped while a cached video is already known.
					if (!isCacheReady) {
						AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "6",
								"1.3.0", getPlatformName(), "0"));
					}
					mStatusCode = 1;
					DianViewVideo.init(pActivity, pAppkey, new DianViewListener() {

						@Override
						public void onComplete(Object result) {
							VideoCommon response = (VideoCommon) result;
							if (response != null && !TextUtils.isEmpty(response.getOrgResponse())) {
								try {
									JSONObject jsonObj = new JSONObject(response.getOrgResponse());
									// optInt gives 0 when "status" is missing, so a response
									// without it counts as a failed init.
									int status = jsonObj.optInt("status");
									if (status == 1) {
										initSuccess = true;
									} else {
										initSuccess = false;
										isInitFirst = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
									isInitFirst = true;
									initSuccess = false;
								}
								if (AggregationAdConfiguration.DEBUG_MODE) {
									Log.i(TAG, "DianViewVideo init onComplete-->" + initSuccess);
								}
							} else {
								if (AggregationAdConfiguration.DEBUG_MODE) {
									Log.i(TAG, "DianViewVideo.init onComplete====================isSuccess:" + initSuccess);
								}
								initSuccess = false;
								isInitFirst = true;
							}
							// A failed init fails the load, as onVideoError does.
							if (!initSuccess) {
								mStatusCode = 4;
								if (mVideoEventListener != null) {
									mVideoEventListener.onVideoFailed(pActivity, "");
								}
							}
						}

						@Override
						public void onVideoError(Object result) {
							if (AggregationAdConfiguration.DEBUG_MODE) {
								Log.i(TAG, "DianViewVideo init onVideoError-->");
							}
							initSuccess = false;
							isInitFirst = true;
							mStatusCode = 4;
							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoFailed(pActivity, "");
							}
						}

					});
				}
			}
		});

	}

	@Override
	public void show(final Activity pActivity, final String pBlockId, final String pOurBlockId) {
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "DianView show: " + pActivity + " blockId-->" + pBlockId + " ourBlockId-->" + pOurBlockId);
		}
		mOurBlockId = pOurBlockId;
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "Dianview show: initSuccess-->" + initSuccess);
		}
		// Checks the pBlockId argument, not the stored mBlockId. Any failed check returns without
		// playing or reporting.
		if (TextUtils.isEmpty(pBlockId) || TextUtils.isEmpty(mAppkey) || !initSuccess) {
			return;
		}
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "Dianview show: isCacheReady-->" + isCacheReady);
		}
		// Without a preceding getStatusCode that found the buffer, nothing plays. The flag is
		// cleared before playing, so a second show needs another positive poll.
		if (isCacheReady) {
			isVideoStart = true;
			//播放请求
			AnalysisBuilder.getInstance().postEvent(mContext,
					InterstitalAggregationSDK.getInstance().generateReportInfoBean(
							mOurBlockId,
							"16",
							"1.3.0",
							getPlatformName(),
							"0"));
			isCacheReady = false;
			mStatusCode = 3;
			// Created on the first show and reused, so every play reports through the same
			// listener.
			if (mPlayListener == null) {
				mPlayListener = new DianViewPlayListener();
			}
			long when1 = System.currentTimeMillis();
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "Dianview show：<---playBuffer--->");
			}
			DianViewVideo.playBuffer(pActivity, pBlockId, ScreenOrientationTpye.AUTO, mPlayListener);
			long when2 = System.currentTimeMillis();
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "show time-->" + (when2 - when1));
			}
		}
	}

	/**
	 * Receives playBuffer callbacks and shares the outer fields, mainly isReward between the award
	 * callbacks and close.
	 */
	private class DianViewPlayListener implements DianViewVideoPlayListener {

		@Override
		public void onVideoPlaySuccess() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "DianView onVideoPlaySuccess");
			}
			// Event "1" is posted once per show. Event "2" and onVideoStarted follow on every
			// success callback.
			if (isVideoStart) {
				//开始播放
				AnalysisBuilder.getInstance().postEvent(mContext,
						InterstitalAggregationSDK.getInstance().generateReportInfoBean(
								mOurBlockId,
								"1",
								"1.3.0",
								getPlatformName(),
								"0"));
				isVideoStart = false;
			}
			//完成播放
			AnalysisBuilder.getInstance().postEvent(mContext,
					InterstitalAggregationSDK.getInstance().generateReportInfoBean(
							mOurBlockId,
							"2",
							"1.3.0",
							getPlatformName(),
							"0"));
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, getPlatformName());
			}
		}

		@Override
		public void onVideoPlaySkip() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "DianView onVideoPlaySkip");
			}
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, getPlatformName());
			}
		}

		@Override
		public void onVideoPlayFail() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "DianView onVideoPlayFail");
			}
			// Only the status changes here; isCacheReady was already cleared by show.
			mStatusCode = 4;
			if (mVideoEventListener != null) {
				mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
			}
		}

		@Override
		public void onVideoPlayAwardSuccess() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "DianView onVideoPlayAwardSuccess");
			}
			// Read and then reset in onVideoPlayClose.
			isReward = true;
		}

		@Override
		public void onVideoPlayAwardFail() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "DianView onVideoPlayAwardFail");
			}
			isReward = false;
		}

		@Override
		public void onVideoPlayClose() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "DianView onVideoPlayClose");
			}
			mStatusCode = 3;
			// Event "3" needs both a listener and an earlier award success. For example, award
			// success then close posts it and calls onVideoFinished with true.
			if (mVideoEventListener != null && isReward) {
				AnalysisBuilder.getInstance().postEvent(mContext,
						InterstitalAggregationSDK.getInstance().generateReportInfoBean(
								mOurBlockId,
								"3",
								"1.3.0",
								getPlatformName(),
								"0"));
			}
			isCacheReady = false;
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
			}
			// Reset after reporting, so the next play starts unrewarded.
			isReward = false;
		}
	}

}
