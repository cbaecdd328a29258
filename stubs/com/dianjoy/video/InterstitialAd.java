// Stand-in for com.dianjoy.video.InterstitialAd of the Dianjoy (Dianview) SDK 1.3.0: a non-empty app
// key and placement load, an empty one fails; showAd puts up a yellow placeholder.
package com.dianjoy.video;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class InterstitialAd {

    private final String mAppKey;
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Activity activity, String appKey, String placementId) {
        mAppKey = appKey;
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mPlacementId)) {
                mListener.onAdFailed("app key or placement is empty");
            } else {
                mReady = true;
                mListener.onAdReady();
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void showAd(Activity activity) {
        mReady = false;
        AdPlaceholder.show(activity, Color.YELLOW, mListener::onAdClick, mListener::onAdDismissed);
        mListener.onAdPresent();
    }
}
