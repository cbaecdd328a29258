// Stand-in for com.mobvista.msdk.out.RewardVideoListener of the Mobvista SDK 8.1.42.
package com.mobvista.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess();

    void onVideoLoadFail();

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String reason);

    void onVideoAdClicked(String unitId);
}
