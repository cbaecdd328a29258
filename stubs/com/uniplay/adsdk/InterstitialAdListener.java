// Stand-in for com.uniplay.adsdk.InterstitialAdListener of the Uniplay SDK 4.1.0.
package com.uniplay.adsdk;

public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String reason);

    void onInterstitialAdClose();
}
