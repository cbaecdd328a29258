/*
 * Reports the config request's outcome: an error code, or the appkey whose config was saved.
 */
package com.talvetro.ad.video.housead.listener;

public interface HouseAdVideoRequestStateListener {
    void onRequestFailed(int errorCode);

    void onConfigRequestFinished(String appkey);
}
