// Stand-in for the InMobi SDK's com.inmobi.ads.InMobiNative. Plain: a placement id above 0 loads
// (onAdLoadSucceeded), 0 fails (onAdLoadFailed). getAdContent is the ad's JSON: a fixed title, text and
// landing URL, and icon and screenshot URLs on IMAGE_HOST. bind counts as the impression (onAdDisplayed);
// reportAdClickAndOpenLandingPage opens the landing URL (onUserLeftApplication).
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Map;

import standin.AdPlaceholder;

public final class InMobiNative {
    // Where the ads' images and landing page are served from (ends in "/").
    public static String IMAGE_HOST = "http://127.0.0.1/";
    private final Context context;
    private final long placementId;
    private final NativeAdListener listener;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        AdPlaceholder.later(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("invalid placement id"));
            } else {
                listener.onAdLoadSucceeded(this);
            }
        });
    }

    public Object getAdContent() {
        return "{\"title\":\"InMobi title\",\"description\":\"InMobi text\",\"landingURL\":\"" + IMAGE_HOST + "inmobi/landing\","
                + "\"icon\":{\"url\":\"" + IMAGE_HOST + "inmobi/icon.png\"},\"screenshots\":{\"url\":\"" + IMAGE_HOST + "inmobi/image.png\"}}";
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void reportAdClick(Map<String, String> params) {
    }

    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(IMAGE_HOST + "inmobi/landing"));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        listener.onUserLeftApplication(this);
    }

    public static void bind(View view, InMobiNative ad) {
        ad.listener.onAdDisplayed(ad);
    }

    public static void unbind(View view) {
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }
}
