// Stand-in for com.yumi.android.sdk.ads.publish.YumiMedia of the Yumi SDK 1.6.0 (rewarded video): a
// non-empty slot id gets prepared, an empty one never does; showMedia puts up a magenta placeholder,
// and closing it gives the reward and prepares the next one.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

import standin.AdPlaceholder;

public class YumiMedia {

    private final Activity mActivity;
    private final String mSlotId;
    private IYumiMediaListener mListener;
    private boolean mPrepared;

    public YumiMedia(Activity activity, String slotId) {
        mActivity = activity;
        mSlotId = slotId;
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        mListener = listener;
    }

    public void requestYumiMedia() {
        AdPlaceholder.later(() -> mPrepared = !TextUtils.isEmpty(mSlotId));
    }

    public boolean isMediaPrepared() {
        return mPrepared;
    }

    public void showMedia() {
        if (!mPrepared) {
            return;
        }
        mPrepared = false;
        AdPlaceholder.show(mActivity, Color.MAGENTA, mListener::onMediaClicked, () -> {
            mListener.onMediaIncentived();
            mListener.onMediaClosed();
            requestYumiMedia();
        });
        mListener.onMediaExposure();
    }

    public void onDestory() {
        mListener = null;
    }
}
