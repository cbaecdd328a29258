// Stand-in for com.mobvista.msdk.out.MVRewardVideoHandler of the Mobvista SDK 8.1.42:
// a non-empty unit id loads, an empty one fails; show() puts up a grey placeholder, and closing it
// completes the view.
package com.mobvista.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class MVRewardVideoHandler {

    private final Activity mActivity;
    private final String mUnitId;
    private RewardVideoListener mListener;
    private boolean mReady;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        mActivity = activity;
        mUnitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(mUnitId)) {
                mListener.onVideoLoadFail();
            } else {
                mReady = true;
                mListener.onVideoLoadSuccess();
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(String rewardId) {
        if (!mReady) {
            mListener.onShowFail("no video loaded");
            return;
        }
        mReady = false;
        AdPlaceholder.show(mActivity, Color.GRAY, () -> mListener.onVideoAdClicked(mUnitId),
                () -> mListener.onAdClose(true, "reward", 1));
        mListener.onAdShow();
    }
}
