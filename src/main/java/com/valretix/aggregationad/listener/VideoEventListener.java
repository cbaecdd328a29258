/*
 * Callbacks that follow a rewarded video from loading through playback, clicks and reward, each
 * tagged with the activity and ourBlockId; the start also carries the platform name, and the
 * finish whether a reward is due.
 */
package com.valretix.aggregationad.listener;

import android.app.Activity;

/**
 * Callbacks of the rewarded-video adapters.
 */
public interface VideoEventListener {
    void onVideoReady(Activity activity, String ourBlockId);

    void onVideoFailed(Activity activity, String ourBlockId);

    void onVideoStarted(Activity activity, String ourBlockId, String platformName);

    void onVideoFinished(Activity activity, String ourBlockId, boolean isReward);

    void onPlayFailed(Activity activity, String ourBlockId);

    void onVideoClick(Activity activity, String ourBlockId);

    void onVideoReward(Activity activity, String ourBlockId);
}
