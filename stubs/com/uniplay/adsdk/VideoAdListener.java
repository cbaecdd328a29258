// Stand-in for com.uniplay.adsdk.VideoAdListener of the Uniplay SDK 4.1.0.
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdProgress(int current, int total);

    void onVideoAdFailed(String reason);

    void onVideoAdComplete();

    void onVideoAdClose();
}
