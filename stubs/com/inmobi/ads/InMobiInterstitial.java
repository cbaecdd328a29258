// Stand-in for the InMobi SDK's com.inmobi.ads.InMobiInterstitial. Plain: a placement id above 0 loads
// (onAdReceived, onAdLoadSucceeded), 0 fails (onAdLoadFailed); show puts a solid magenta placeholder
// (tag "ad", with a red "close" child) over the activity; tapping it is an interaction, "close" dismisses.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public final class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("invalid placement id"));
                return;
            }
            ready = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        final FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.MAGENTA);
        ad.setTag("ad");
        ad.setOnClickListener(v -> listener.onAdInteraction(this, new HashMap<Object, Object>()));
        View close = new View(context);
        close.setBackgroundColor(Color.RED);
        close.setTag("close");
        close.setOnClickListener(v -> {
            ((ViewGroup) ad.getParent()).removeView(ad);
            listener.onAdDismissed(this);
        });
        ad.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
        listener.onAdWillDisplay(this);
        ((Activity) context).addContentView(ad, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdDisplayed(this);
    }

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }
}
