// Stand-in for com.yumi.android.sdk.ads.publish.YumiInterstitial of the Yumi SDK 1.6.0: a non-empty
// slot id gets prepared, an empty one fails; showInterstitial puts up a pink placeholder.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

import standin.AdPlaceholder;

public class YumiInterstitial {

    private final Activity mActivity;
    private final String mSlotId;
    private IYumiInterstititalListener mListener;

    public YumiInterstitial(Activity activity, String slotId) {
        mActivity = activity;
        mSlotId = slotId;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        mListener = listener;
    }

    public void requestYumiInterstitial() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(mSlotId)) {
                mListener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_INVALID);
            } else {
                mListener.onInterstitialPrepared();
            }
        });
    }

    public void showInterstitial() {
        AdPlaceholder.show(mActivity, Color.rgb(255, 105, 180), mListener::onInterstitialClicked,
                mListener::onInterstitialClosed);
        mListener.onInterstitialExposure();
    }
}
