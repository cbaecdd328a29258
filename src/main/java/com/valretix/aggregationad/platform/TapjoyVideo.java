/*
 * Adapts the Tapjoy SDK's rewarded video placement to the platform's video interface. The first
 * preload connects to Tapjoy, and a successful connect builds one TJPlacement and requests its
 * content; later preloads just request content again on that placement. show checks the placement
 * on a background executor and displays the content if it is available and ready. Two inner
 * listeners receive placement and video events. They update the static statusCode, post analytics
 * events, record in isReward whether the video completed, and forward results to the caller's
 * VideoEventListener.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyVideo extends VideoBasePlatform {

    private static final String TAG = "ValretixAd_TapjoyVideo";
    public static final String PACKAGE_NAME = "com.tapjoy.Tapjoy";
    public static final String NAME = "Tapjoy";

    private Activity mActivity;
    private Context mContext;
    private String mBlockId;
    /**
     * Assigned only by show, so reports and callbacks before the first show carry a null block id.
     */
    private String mOurBlockId;
    /**
     * Created once on connect success; once it is non-null, later preloads skip connecting.
     */
    private TJPlacement directPlayPlacement; // 视频广告调用对象
    private VideoEventListener mVideoEventListener;
    public static final String PLACEMENT_NAME = "Reward_VideoAd";
    /**
     * Cleared on content show and set on video completion. onContentDismiss reads it as the reward
     * result.
     */
    public boolean isReward = false;
    /**
     * Static, so every instance shares one status. It is 0 until a callback sets it: 2 when
     * content is ready, 1 when it shows, 3 when the video starts, and 4 on connect failure, video
     * error or an unavailable placement at show.
     */
    public static int statusCode = 0;

    @Override
    public void preload(Activity activity,final String videoAppId,final String videoBlock,final String videoToken,
            VideoEventListener videoEventListener) {
    	
    	if (AggregationAdConfiguration.DEBUG_MODE) {
    		Log.i(TAG, "TapjoyVideo preload:");
		}
    	
        try {
	      // If the Tapjoy SDK class is missing, Class.forName throws and preload returns before
	      // touching the activity or the SDK.
	      Class<?> tapjoyVideo = Class.forName(PACKAGE_NAME);
	      if(tapjoyVideo == null){
	    		Log.v(TAG, NAME+" is not exist!");
	      }
        } catch (Exception e){
    	    e.printStackTrace();
    	    return;
        }
    	
        if (null != videoEventListener) {
			mVideoEventListener = videoEventListener;
		}
        
        // A null activity or listener keeps the value stored by an earlier call.
        if (null != activity) {
			mActivity = activity;
		}
        
        // The context is taken once, from the first stored activity, and reused for every
        // analytics post.
        if (null == mContext) {
        	mContext = mActivity.getApplicationContext();
		}
        
        mBlockId = videoBlock;
        //活动请求事件上报
       	AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
        					"6", "11.8.2", 
        					NAME, "0"));
        
        mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A failed connect leaves the placement null, so the next preload tries connecting
				// again.
				if (directPlayPlacement == null) 
				{
		            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

		            // Paired with Tapjoy.onActivityStop in onStop.
		            Tapjoy.onActivityStart(mActivity);
		            Tapjoy.connect(mActivity, videoAppId, connectFlags, new TJConnectListener() {
								@Override
								public void onConnectSuccess() 
								{
									// The outer method is named with TapjoyVideo.this because the
									// listener declares a method with the same name.
									TapjoyVideo.this.onConnectSuccess(mActivity); // 生成所需要展示的placement视频对象
								}
								
								@Override
								public void onConnectFailure() 
								{
									TapjoyVideo.this.onConnectFailure();
								}
		            });

		            Tapjoy.setDebugEnabled(true);
		            
				}
				else 
				{
					directPlayPlacement.requestContent();
				}
			}
		});
        

    }
    
    /**
     * Creates the placement and requests its content once connected.
     */
    protected void onConnectSuccess(Context context) 
    {
    	
    	{
    		//活动请求事件上报
    				if (AggregationAdConfiguration.DEBUG_MODE) {
    	        		Log.d(TAG, "ourblock-->" + mOurBlockId);
    	    		}
    	           	// Posts the same request event code as preload, so a preload that connects
    	           	// posts it twice.
    	           	AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
    	            					"6", "11.8.2", 
    	            					NAME, "0"));
    	            TJPlacementImplListener videoListener = new TJPlacementImplListener();
    	            TJPlacementImplVideoListener listener = new TJPlacementImplVideoListener();
    	            // The placement is built with the context passed in, which preload supplies as
    	            // mActivity.
    	            directPlayPlacement = new TJPlacement(context, PLACEMENT_NAME, videoListener); // 指定显示的视频位置的名称，创建需要显示的视频对象
    	            // Both listeners are attached before requestContent, so events from the first
    	            // request already reach them.
    	            directPlayPlacement.setVideoListener(listener);
    	            directPlayPlacement.requestContent(); // 请求视频资源
    	}

    }
    
    /**
     * 连接失败
     */
    protected void onConnectFailure() {
    	if (AggregationAdConfiguration.DEBUG_MODE) {
    	    Log.d(TAG, NAME + " onConnectFailure");
    	}
        // Setting status 4 is the only effect; the caller's listener is not told about a failed
        // connect.
        statusCode = 4;
    }

    /**
     * 监听视频对象
     *
     */
    private class TJPlacementImplListener implements TJPlacementListener {
        /**
         * Shadows the outer TAG, so this listener's logs use its own tag.
         */
        private static final String TAG = "TJPlacementImplListener";

        @Override
        public void onContentDismiss(TJPlacement placement) {
        	if (AggregationAdConfiguration.DEBUG_MODE) {
        	    Log.d(TAG, NAME + " onContentDismiss");
        	}
            
        	// Both reports are sent only when the video completed. The listener gets the same flag
        	// as the reward result.
        	if (isReward) 
        	{
               	AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                				"3", "11.8.2",
               					NAME, "0"));
               	AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
               						"2", "11.8.2", 
               					NAME, "0"));
			}

            // isReward is reset only when a listener exists; with none set, a true flag stays
            // until the next onContentShow clears it.
            if (null != mVideoEventListener) 
            {
		        mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
		        isReward = false;
		 	}
        }

        @Override
        public void onContentReady(TJPlacement placement) {
           if (AggregationAdConfiguration.DEBUG_MODE) {
        	   Log.d(TAG,NAME + " onContentReady");
		   }
           
           //请求成功
           AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
            						"7", "11.8.2", 
            						NAME, "0"));
           // Ready content sets status 2 and calls onVideoReady; from here show can display it.
           statusCode = 2;
           
           if (null != mVideoEventListener) 
           {
			  mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
           }
        }

        @Override
        public void onContentShow(TJPlacement placement) {
        	if (AggregationAdConfiguration.DEBUG_MODE) {
        		Log.d(TAG, NAME + " onContentShow");
        	}
            // A new view starts unrewarded; only the completion event rewards it.
            isReward = false;
            // A show moves status from 2 to 1, and onVideoStart then moves it to 3.
            statusCode = 1;
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
           if (AggregationAdConfiguration.DEBUG_MODE) {
        	   Log.d(TAG, NAME + " onPurchaseRequest");
        	}
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
        	if (AggregationAdConfiguration.DEBUG_MODE) {
        		Log.d(TAG, NAME + " onRequestSuccess");
        	}
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
        	if (AggregationAdConfiguration.DEBUG_MODE) {
        		Log.d(TAG,NAME + " onRequestFailure");
        	}
        	
        	// A failed content request calls onVideoFailed but leaves statusCode unchanged.
        	if (null != mVideoEventListener) 
            {
        		mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
		    }
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        	if (AggregationAdConfiguration.DEBUG_MODE) {
        	    Log.d(TAG, NAME + " onRewardRequest");
        	}
        }
    }
    
    /**
     * 监听视频对象
     *
     */
    private class TJPlacementImplVideoListener implements TJPlacementVideoListener {
        private static final String TAG = "TJPlacementImplVideoListener";

        @Override
        public void onVideoStart(TJPlacement placement) {
        	if (AggregationAdConfiguration.DEBUG_MODE) {
        		Log.d(TAG, NAME + " onVideoStart");
        	}
           AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
            			"1", "11.8.2", 
            					NAME, "0"));
           // Playback start sets status 3 and calls onVideoStarted.
           statusCode = 3;
           
           if (null != mVideoEventListener) {
			 mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
		   }

        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
        	if (AggregationAdConfiguration.DEBUG_MODE) {
        	    Log.d(TAG, NAME + " onVideoComplete");
        	}
            // Only the flag is set here; the reports and the listener's result wait for
            // onContentDismiss.
            isReward = true;
        }

        @Override
        public void onVideoError(TJPlacement placement, String errorMessage) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
            	Log.d(TAG, NAME + " onVideoError-->" + errorMessage);
            }
            // A playback error sets status 4 and calls onPlayFailed, with no finish callback.
            statusCode = 4;
            
            if (null != mVideoEventListener) {
				mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
			}
        }
    }

    @Override
    public void show(final Activity activity, final String videoBlock, final String ourBlockId) 
    {
    	if (AggregationAdConfiguration.DEBUG_MODE) {
    	   Log.i(TAG, NAME + " show: " + activity + " " + videoBlock + " " + ourBlockId);
    	}

        // show overwrites the activity and both block ids unconditionally, so later callbacks
        // report this call's ourBlockId.
        mActivity = activity;
        mBlockId = videoBlock;
        mOurBlockId = ourBlockId;
        activity.runOnUiThread(new Runnable() {
		
                @Override
                public void run() 
                {
                    long startTime = System.currentTimeMillis();
                    
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                    	Log.d(TAG, NAME + " show startTime-->" + startTime);
                    }
                    // The availability check and showContent run on the video executor rather than
                    // the UI thread, so the timing logs around this call measure only the handoff.
                    ThreadPoolExecutorManger.getInstance().getVideoExecutor().execute(new Runnable() {					
						@Override
						public void run() {
							// Content that is available but not yet ready does nothing: no show,
							// no callback and no status change. A missing placement or unavailable
							// content reports onPlayFailed.
							if (directPlayPlacement != null && directPlayPlacement.isContentAvailable()) 
		                    {
		                        if (directPlayPlacement.isContentReady()) 
		                        {
						           //直接展示
		                           directPlayPlacement.showContent();
		                        }
		                    }
		                    else
		                    {
		                       //视频请求失败
		                        if (null != mVideoEventListener) 
		                        {
		               		      mVideoEventListener.onPlayFailed(mActivity, ourBlockId);
		               		      // Status 4 is set only when a listener exists.
		               		      statusCode = 4;
							    }
		                    }						 						
						}
				       });
                    
                    long endTime = System.currentTimeMillis();
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                    	Log.d(TAG, NAME + " show endTime-->" + endTime);
                    	Log.d(TAG, "show time interval-->" + (endTime - startTime));
                    }
                }
        });
        
    }

    @Override
    public int getStatusCode() {

    	if (AggregationAdConfiguration.DEBUG_MODE) {
    		Log.i(TAG, "TapjoyVideo getStatusCode: " + statusCode);
    	}

        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
    
    /**
     * Pairs with Tapjoy.onActivityStart in preload, using the activity last stored by preload or
     * show.
     */
    public void onStop()
    {
    	Tapjoy.onActivityStop(mActivity);
    }

}
