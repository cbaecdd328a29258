// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.adbid.AdInstlBIDView (interstitial), with the
// members AdviewInterstitial calls by reflection. Plain: a non-empty posId loads (onAdRecieved), an empty
// one fails (onAdRecieveFailed); showInstl adds this view over the activity holding a solid cyan
// placeholder (tag "ad", with a red "close" child); tapping it clicks, "close" calls onAdClosedAd with
// the placeholder, which the listener removes from this view.
package com.kuaiyou.adbid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdInstlBIDView extends RelativeLayout {
    private OnAdViewListener listener;

    public AdInstlBIDView(Context context, String appKey, final String posId) {
        super(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onAdRecieveFailed(this, "no ad");
            } else {
                listener.onAdRecieved(this);
            }
        });
    }

    public void setOnAdInstlListener(OnAdViewListener listener) {
        this.listener = listener;
    }

    public void showInstl(Activity activity) {
        final FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.CYAN);
        ad.setTag("ad");
        ad.setOnClickListener(v -> listener.onAdClicked(ad));
        View close = new View(activity);
        close.setBackgroundColor(Color.RED);
        close.setTag("close");
        close.setOnClickListener(v -> listener.onAdClosedAd(ad));
        ad.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
        addView(ad, new ViewGroup.LayoutParams(-1, -1));
        activity.addContentView(this, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdDisplayed(ad);
    }
}
