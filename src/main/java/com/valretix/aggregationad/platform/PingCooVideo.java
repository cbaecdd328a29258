/*
 * Adapts the Pingcoo video SDK to the platform's video interface. preload initializes the SDK once
 * and asks whether a video is cached, show plays it, and an inner play listener forwards the
 * results to the caller's VideoEventListener. A numeric status code tracks the cycle: 1 while an
 * availability check runs, 2 once a video is cached, 3 after a play or a cache miss, and 4 when
 * the SDK reports the video disabled or a request fails. isCacheReady gates show, and show clears
 * it, so each cached video plays once until a later check caches the next.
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
import com.pc.android.core.api.Pingcoo;
import com.pc.android.video.api.PingcooVideo;
import com.pc.android.video.api.VideoIsAvailableCallback;
import com.pc.android.video.api.VideoPlayListener;

public class PingCooVideo extends VideoBasePlatform {
	
	private static final String TAG = "ValretixAd_PingCooVideo";
    public static final String VERSION = "3.1.62.1111";
    public static final String NAME = "Pingcoo";
    
    private Activity mActivity;
    private Context mContext;
    /**
     * Set true only when an availability check reports a cached video; show consumes it by setting
     * it back to false.
     */
    private boolean isCacheReady = false;
    /**
     * Stays 0 until the first preload starts an availability check and sets it to 1.
     */
    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;
    /**
     * Kept across calls because show replaces it only with a non-empty id; the play listener reads
     * it for every report and callback.
     */
    private String mOurBlockId;
    /**
     * Lets Pingcoo init run on the first preload only; it is read and written inside the UI-thread
     * runnable.
     */
    private boolean isInitFirst = true;
    
    public static final String CLASS_NAME = "com.pc.android.video.api.PingcooVideo";   
    
    private PingcooVideoPlayListener mPlayListener;

    @Override
    public int getStatusCode() {
    	if (AggregationAdConfiguration.DEBUG_MODE) {
    		Log.i(TAG, NAME + " getStatusCode: " + mStatusCode);
		}
        return mStatusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public void preload(final Activity activity,final String appkey, final String blockId,final String appSecret,
            VideoEventListener videoEventListener) {
    	try {
    	  // When the Pingcoo SDK is not on the classpath, Class.forName throws and the catch
    	  // returns before any SDK call is made.
    	  Class<?> pingcooVideo = Class.forName(CLASS_NAME);
    	  if(pingcooVideo == null && AggregationAdConfiguration.DEBUG_MODE){
    		Log.e(TAG, NAME + " is not exist!");
    	  }
    	} catch (Exception e){
    	  e.printStackTrace();
    	  return;
    	}
    	
    	if (AggregationAdConfiguration.DEBUG_MODE) {
    		Log.i(TAG, NAME + " preload: " + activity + " " + appkey + " " + blockId +" "+ appSecret);
		}
    	
    	// A null listener keeps the one from an earlier call rather than clearing it.
    	if (null != videoEventListener) {
    		mVideoEventListener = videoEventListener;
		}
    	
    	mContext = activity.getApplicationContext();
        mActivity = activity;
    	//活动请求事件上报
    	AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean("", 
					"6", VERSION, 
					NAME, "0"));

    	// Init and the availability check run on the UI thread; their callbacks update mStatusCode
    	// and isCacheReady.
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (isInitFirst) {
				   Pingcoo.getInstance().init(activity, appkey, appSecret, null, null); // SDK初始化操作
				   isInitFirst = false;
				}

                // 视频请求操作
				mStatusCode = 1;		
				// Status is 1 while the check runs, so a poll during the check sees it in
				// progress; the callback then moves it to 2, 3 or 4.
				PingcooVideo.getInstance().isAvailable(activity, new VideoIsAvailableCallback() {
						
						@Override
						public void onDisabled() {
							if (AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onDisabled");
							}
							mStatusCode = 4;
						}
						
						@Override
						public void onAvailable(boolean isCached) {
							if (AggregationAdConfiguration.DEBUG_MODE) {
								Log.d(TAG, "onAvailable: " + isCached);
							}
							// Only a cached video counts as ready; onAvailable(false) sets status
							// 3 with no cached video, so a later show does nothing.
							if (isCached) {
								AnalysisBuilder.getInstance().postEvent(mContext,
					           	    					InterstitalAggregationSDK.getInstance().generateReportInfoBean("", 
                                    							"7", VERSION, NAME, "0"));
								mStatusCode = 2;
								isCacheReady = true;
							} else { //缓存失败
								mStatusCode = 3;
								isCacheReady = false;
							}
						}
			    });
				
               }
			});
        
    }

    @Override
    public void show(final Activity activity, String videoBlock, String ourBlockId) {
    	if (AggregationAdConfiguration.DEBUG_MODE) {
    		Log.i(TAG, "PingCoo show: " + activity + " " + videoBlock + " " + ourBlockId);
		}
    	
		// An empty id keeps the previous block id, so reports reuse the last non-empty one given.
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}
		
        // Without a cached video, show returns silently, with no listener callback and no status
        // change.
        if (isCacheReady) {	
				// The flag is cleared before playing, so a second show cannot replay the same
				// video; status stays 3 until the post-play check runs.
				isCacheReady = false;
				mStatusCode = 3; //播放一次以后需要重新请求
				AnalysisBuilder.getInstance().postEvent(mContext,
						InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
								"16", VERSION,
								NAME, "0"));
				AnalysisBuilder.getInstance().postEvent(mContext,
			           	    				InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
			           	    						"1", VERSION, NAME, "0"));
						
				activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mPlayListener = new PingcooVideoPlayListener();
					PingcooVideo.getInstance().showPop(activity, mPlayListener);// 视频展示操作
				}
		    });
			
		}
    }
    
    /**
     * Receives Pingcoo play results, forwards them to mVideoEventListener, and re-requests a video
     * after a successful show.
     */
    private class PingcooVideoPlayListener extends VideoPlayListener{

		@Override
		public void onVideoShowSuccess() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "onVideoShowSuccess");
			}
			AnalysisBuilder.getInstance().postEvent(mContext,
       	    				InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
       	    						"2", VERSION, NAME, "0"));
			AnalysisBuilder.getInstance().postEvent(mContext,
       	    				InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
       	    						"3", VERSION, NAME, "0"));
			// All three listener events fire together here, since this is the only success
			// callback the listener handles: started, rewarded, then finished with true.
			if (null != mVideoEventListener) {
				 mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
				 mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
				 mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, true);
			} 
			
			mStatusCode = 1;
            // Checks at once for the next video, using mActivity from the last preload, so a later
            // show can play without another preload.
            PingcooVideo.getInstance().isAvailable(mActivity, new VideoIsAvailableCallback() {
				
				@Override
				public void onDisabled() {
					if (AggregationAdConfiguration.DEBUG_MODE) {
						Log.d(TAG, NAME + " onDisabled");
					}
					mStatusCode = 4;
				}
				
				@Override
				public void onAvailable(boolean isCached) {
					if (AggregationAdConfiguration.DEBUG_MODE) {
						Log.d(TAG, NAME + " onAvailable: " + isCached);
					}
					if (isCached) {
						AnalysisBuilder.getInstance().postEvent(mContext,
			           	    					InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, 
                                    							"7", VERSION, NAME, "0"));
						mStatusCode = 2;
						isCacheReady = true;
					} else { //缓存失败
						mStatusCode = 3;
						isCacheReady = false;
					}
				}
     	  });
		}

		@Override
		public void onVideoShowFail() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, NAME + " onVideoShowFail");
			}
			//视频播放失败
			if (null != mVideoEventListener) 
			{
				// A failed show still reports a start, followed by a finish with false and no
				// reward, and then sets status 3.
				mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
				mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, false);
			}
			mStatusCode = 3;
			
		}

		@Override
		public void onVideoRequestFail() {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, NAME + " onVideoRequestFail");
			}
			//视频请求失败
			mStatusCode = 4;
			// A request failure sets status 4 and calls onPlayFailed, whereas a show failure ends
			// with status 3.
			if (null != mVideoEventListener) {
				mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
			}
		}

    }

}
