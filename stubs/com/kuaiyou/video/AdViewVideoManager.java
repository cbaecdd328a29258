// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.video.AdViewVideoManager. Plain: a non-empty posId
// loads (onReceivedVideo, onVideoReady), an empty one fails (onFailedReceivedVideo); playVideo puts a solid
// black AdPlaceholder over the activity and starts (onVideoStartPlayed); its close square ends it
// (onVideoFinished, onVideoClosed).
package com.kuaiyou.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class AdViewVideoManager {
    private final AdViewVideoInterface listener;

    public AdViewVideoManager(Context context, String appKey, final String posId, final AdViewVideoInterface listener, boolean flag) {
        this.listener = listener;
        AdPlaceholder.later(() -> {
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
        AdPlaceholder.show(context, Color.BLACK, null, () -> {
            listener.onVideoFinished();
            listener.onVideoClosed();
        });
        listener.onVideoStartPlayed();
    }
}
