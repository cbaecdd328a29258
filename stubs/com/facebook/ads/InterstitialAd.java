// Stand-in for com.facebook.ads.InterstitialAd of the Facebook Audience Network SDK 4.13.2:
// a non-empty placement id loads, an empty one fails; show() puts up a blue placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class InterstitialAd implements Ad {

    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Decided offline from the placement id alone, whereas the library asks Facebook's
        // servers, so a non-empty id can still fail there.
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onError(this, new AdError("No placement id"));
            } else {
                mLoaded = true;
                mListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        AdPlaceholder.show(mContext, Color.BLUE, () -> mListener.onAdClicked(this),
                () -> mListener.onInterstitialDismissed(this));
        mListener.onInterstitialDisplayed(this);
        return true;
    }
}
