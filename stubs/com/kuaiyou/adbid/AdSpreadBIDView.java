// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.adbid.AdSpreadBIDView (splash). Plain: with a
// non-empty appKey it puts a solid yellow placeholder (tag "ad", with a red "close" child) into the
// container (onAdRecieved, onAdDisplayed); tapping it clicks, "close" closes (onAdClosedByUser). An empty
// appKey fails (onAdRecieveFailed).
package com.kuaiyou.adbid;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdSpreadBIDView {
    private OnAdViewListener listener;

    public AdSpreadBIDView(final Context context, final String appKey, final ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appKey)) {
                listener.onAdRecieveFailed(null, "no ad");
                return;
            }
            final FrameLayout ad = new FrameLayout(context);
            ad.setBackgroundColor(Color.YELLOW);
            ad.setTag("ad");
            ad.setOnClickListener(v -> listener.onAdClicked(ad));
            View close = new View(context);
            close.setBackgroundColor(Color.RED);
            close.setTag("close");
            close.setOnClickListener(v -> {
                container.removeView(ad);
                listener.onAdClosedByUser();
            });
            ad.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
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
