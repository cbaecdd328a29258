// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.video.AdViewVideoManager. Plain: a non-empty posId
// loads (onReceivedVideo, onVideoReady), an empty one fails (onFailedReceivedVideo); playVideo puts a solid
// black placeholder (tag "ad", with a red "close" child) over the activity and starts (onVideoStartPlayed);
// "close" ends it (onVideoFinished, onVideoClosed).
package com.kuaiyou.video;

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

public class AdViewVideoManager {
    private final AdViewVideoInterface listener;

    public AdViewVideoManager(Context context, String appKey, final String posId, final AdViewVideoInterface listener, boolean flag) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onFailedReceivedVideo("no ad");
            } else {
                listener.onReceivedVideo("<VAST version=\"3.0\"/>");
                listener.onVideoReady();
            }
        });
    }

    public void setVideoOrientation(int orientation) {
    }

    public void playVideo(Context context) {
        final FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.BLACK);
        ad.setTag("ad");
        View close = new View(context);
        close.setBackgroundColor(Color.RED);
        close.setTag("close");
        close.setOnClickListener(v -> {
            ((ViewGroup) ad.getParent()).removeView(ad);
            listener.onVideoFinished();
            listener.onVideoClosed();
        });
        ad.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
        ((Activity) context).addContentView(ad, new ViewGroup.LayoutParams(-1, -1));
        listener.onVideoStartPlayed();
    }
}
