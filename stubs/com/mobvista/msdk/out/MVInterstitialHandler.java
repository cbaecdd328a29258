// Stand-in for com.mobvista.msdk.out.MVInterstitialHandler of the Mobvista SDK 8.1.42:
// a non-empty "unit_id" loads, an empty one fails; show() puts up a dark-grey placeholder.
package com.mobvista.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Map;

import standin.AdPlaceholder;

public class MVInterstitialHandler {

    private final Context mContext;
    private final String mUnitId;
    private InterstitialListener mListener;
    private boolean mLoaded;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
        mContext = context;
        mUnitId = (String) properties.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void preload() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(mUnitId)) {
                mListener.onInterstitialLoadFail("unit_id is empty");
            } else {
                mLoaded = true;
                mListener.onInterstitialLoadSuccess();
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            mListener.onInterstitialShowFail("no ad loaded");
            return;
        }
        mLoaded = false;
        AdPlaceholder.show(mContext, Color.DKGRAY, mListener::onInterstitialAdClick, mListener::onInterstitialClosed);
        mListener.onInterstitialShowSuccess();
    }
}
