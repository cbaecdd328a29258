// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.splash.SplashAD. Plain: with a non-empty posId it
// puts a solid green placeholder (tag "ad", with a red "close" child) into the container and calls
// onADPresent; tapping it clicks, tapping "close" dismisses. An empty posId fails (onNoAD).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SplashAD {

    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(4011);
                return;
            }
            final FrameLayout ad = new FrameLayout(activity);
            ad.setBackgroundColor(Color.GREEN);
            ad.setTag("ad");
            ad.setOnClickListener(v -> listener.onADClicked());
            View close = new View(activity);
            close.setBackgroundColor(Color.RED);
            close.setTag("close");
            close.setOnClickListener(v -> {
                container.removeView(ad);
                listener.onADDismissed();
            });
            ad.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
            container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
            listener.onADPresent();
        });
    }
}
