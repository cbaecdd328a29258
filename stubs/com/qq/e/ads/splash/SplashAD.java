// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.splash.SplashAD. Plain: with a non-empty posId it
// puts a solid green AdPlaceholder into the container and calls onADPresent; tapping it clicks, tapping
// its close square dismisses. An empty posId fails (onNoAD).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import standin.AdPlaceholder;

public class SplashAD {

    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener, int fetchDelay) {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(4011);
                return;
            }
            container.addView(AdPlaceholder.create(activity, Color.GREEN, listener::onADClicked, ad -> {
                container.removeView(ad);
                listener.onADDismissed();
            }), new ViewGroup.LayoutParams(-1, -1));
            listener.onADPresent();
        });
    }
}
