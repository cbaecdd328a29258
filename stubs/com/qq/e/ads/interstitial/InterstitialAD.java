// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.interstitial.InterstitialAD. Plain: a non-empty
// posId loads (onADReceive), an empty one fails (onNoAD); show puts a solid blue placeholder (tag "ad",
// with a red "close" child) over the activity; tapping it clicks, tapping "close" closes.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(5004);
            } else {
                listener.onADReceive();
            }
        });
    }

    public void show(Activity activity) {
        final FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.BLUE);
        ad.setTag("ad");
        ad.setOnClickListener(v -> listener.onADClicked());
        View close = new View(activity);
        close.setBackgroundColor(Color.RED);
        close.setTag("close");
        close.setOnClickListener(v -> {
            ((ViewGroup) ad.getParent()).removeView(ad);
            listener.onADClosed();
        });
        ad.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
        activity.addContentView(ad, new ViewGroup.LayoutParams(-1, -1));
        listener.onADOpened();
        listener.onADExposure();
    }
}
