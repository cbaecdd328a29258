// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.interstitial.InterstitialAD. Plain: a non-empty
// posId loads (onADReceive), an empty one fails (onNoAD); show puts a solid blue AdPlaceholder over the
// activity; tapping it clicks, tapping its close square closes.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class InterstitialAD {
    private final String posId;
    private InterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(5004);
            } else {
                listener.onADReceive();
            }
        });
    }

    public void show(Activity activity) {
        AdPlaceholder.show(activity, Color.BLUE, listener::onADClicked, listener::onADClosed);
        listener.onADOpened();
        listener.onADExposure();
    }
}
