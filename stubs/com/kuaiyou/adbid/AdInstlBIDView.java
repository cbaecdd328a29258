// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.adbid.AdInstlBIDView (interstitial), with the
// members AdviewInterstitial calls by reflection. Plain: a non-empty posId loads (onAdRecieved), an empty
// one fails (onAdRecieveFailed); showInstl adds this view over the activity holding a solid cyan
// AdPlaceholder; tapping it clicks, its close square takes this view off the activity and calls
// onAdClosedAd with the placeholder, which the listener removes from this view.
package com.kuaiyou.adbid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kuaiyou.interfaces.OnAdViewListener;

import standin.AdPlaceholder;

public class AdInstlBIDView extends RelativeLayout {
    private OnAdViewListener listener;

    public AdInstlBIDView(Context context, String appKey, final String posId) {
        super(context);
        AdPlaceholder.later(() -> {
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
        View ad = AdPlaceholder.create(activity, Color.CYAN, () -> listener.onAdClicked(this), v -> {
            ((ViewGroup) getParent()).removeView(this);
            listener.onAdClosedAd(v);
        });
        addView(ad, new ViewGroup.LayoutParams(-1, -1));
        activity.addContentView(this, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdDisplayed(ad);
    }
}
