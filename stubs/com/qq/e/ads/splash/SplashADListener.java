// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.splash.SplashADListener: the callbacks GDTSplash implements.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int code);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
