// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.interstitial.InterstitialADListener: the callbacks GDTListener implements.
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(int code);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
