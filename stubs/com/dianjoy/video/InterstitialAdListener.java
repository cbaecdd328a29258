// Stand-in for com.dianjoy.video.InterstitialAdListener of the Dianjoy (Dianview) SDK 1.3.0.
package com.dianjoy.video;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String msg);
}
