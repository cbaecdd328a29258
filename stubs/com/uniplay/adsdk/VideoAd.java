// Stand-in for com.uniplay.adsdk.VideoAd of the Uniplay SDK 4.1.0: a non-empty app id loads, an empty
// one fails; playVideoAd puts up a teal placeholder, and closing it completes the video.
package com.uniplay.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class VideoAd {

    private static final VideoAd INSTANCE = new VideoAd();
    private Activity mActivity;
    private String mAppId;
    private VideoAdListener mListener;

    public static VideoAd getInstance() {
        return INSTANCE;
    }

    public VideoAd init(Activity activity, String appId, VideoAdListener listener) {
        mActivity = activity;
        mAppId = appId;
        mListener = listener;
        return this;
    }

    public void loadVideoAd() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(mAppId)) {
                mListener.onVideoAdFailed("app id is empty");
            } else {
                mListener.onVideoAdReady();
            }
        });
    }

    public void playVideoAd() {
        AdPlaceholder.show(mActivity, Color.rgb(0, 128, 128), null, () -> {
            mListener.onVideoAdProgress(15, 15);
            mListener.onVideoAdComplete();
            mListener.onVideoAdClose();
        });
        mListener.onVideoAdStart();
    }
}
