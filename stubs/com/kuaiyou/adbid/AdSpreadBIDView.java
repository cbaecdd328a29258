// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.adbid.AdSpreadBIDView (splash). Plain: with a
// non-empty appKey it puts a solid yellow AdPlaceholder into the container (onAdRecieved, onAdDisplayed);
// tapping it clicks, its close square closes (onAdClosedByUser). An empty appKey fails (onAdRecieveFailed).
package com.kuaiyou.adbid;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;

import standin.AdPlaceholder;

public class AdSpreadBIDView {
    private OnAdViewListener listener;

    public AdSpreadBIDView(final Context context, final String appKey, final ViewGroup container) {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(appKey)) {
                listener.onAdRecieveFailed(null, "no ad");
                return;
            }
            View ad = AdPlaceholder.create(context, Color.YELLOW, () -> listener.onAdClicked(container), v -> {
                container.removeView(v);
                listener.onAdClosedByUser();
            });
            container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
            listener.onAdRecieved(ad);
            listener.onAdDisplayed(ad);
        });
    }

    public void setSpreadNotifyType(int type) {
    }

    public void setOnAdSpreadListener(OnAdViewListener listener) {
        this.listener = listener;
    }
}
