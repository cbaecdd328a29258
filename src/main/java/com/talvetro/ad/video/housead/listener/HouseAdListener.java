/*
 * The app's callbacks for the ad. In HouseAdVideoSDK, onAdLoaded, onAdFailed and onAdReward arrive
 * on the main thread, and blockId is "" for loads and failures.
 */
package com.talvetro.ad.video.housead.listener;

import android.app.Activity;

/** The app's listener of the rewarded-video house ad. */
public interface HouseAdListener {
    void onAdLoaded(Activity activity, String blockId);

    void onAdFailed(Activity activity, String blockId, int errorCode);

    void onAdShow(Activity activity, String blockId);

    void onAdClick(Activity activity, String blockId);

    void onAdReward(Activity activity, String blockId);

    void onAdClose(Activity activity, String blockId);

    void onPlayFailed(Activity activity, String blockId);
}
