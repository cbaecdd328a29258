// Stand-in for com.uniplay.adsdk.InterstitialAd of the Uniplay SDK 4.1.0: a non-empty app id loads,
// an empty one fails; showInterstitialAd puts up a cyan placeholder.
package com.uniplay.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class InterstitialAd {

    private final String mAppId;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Activity activity, String appId) {
        mAppId = appId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadInterstitialAd() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(mAppId)) {
                mListener.onInterstitialAdFailed("app id is empty");
            } else {
                mReady = true;
                mListener.onInterstitialAdReady();
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return mReady;
    }

    public void showInterstitialAd(Activity activity) {
        mReady = false;
        AdPlaceholder.show(activity, Color.CYAN, mListener::onInterstitialAdClick, mListener::onInterstitialAdClose);
        mListener.onInterstitialAdShow();
    }
}
