// Stand-in for the InMobi SDK's com.inmobi.ads.InMobiInterstitial. Plain: a placement id above 0 loads
// (onAdReceived, onAdLoadSucceeded), 0 fails (onAdLoadFailed); show puts a solid magenta AdPlaceholder
// over the activity; tapping it is an interaction, its close square dismisses.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import standin.AdPlaceholder;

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
        AdPlaceholder.later(() -> {
            // Decided offline from the placement id alone, whereas the library asks InMobi's
            // servers, so a valid id can still fail to load.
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
        // Shows even when not ready, and onAdDisplayFailed, onAdRewardActionCompleted and
        // onUserLeftApplication are never called here, whereas the library reports failures and
        // rewards through them.
        ready = false;
        listener.onAdWillDisplay(this);
        AdPlaceholder.show(context, Color.MAGENTA, () -> listener.onAdInteraction(this, new HashMap<Object, Object>()),
                () -> listener.onAdDismissed(this));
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
