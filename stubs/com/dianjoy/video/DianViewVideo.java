// Stand-in for com.dianjoy.video.DianViewVideo of the Dianjoy (Dianview) SDK 1.3.0: init with a
// non-empty app key answers INIT_RESPONSE, an empty one fails; a placement can then show, and
// playBuffer puts up an orange placeholder whose closing awards the video.
package com.dianjoy.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class DianViewVideo {

    // The server's answer to init with a non-empty app key.
    public static String INIT_RESPONSE = "{\"status\":1}";
    private static boolean sInited;

    public static void init(Context context, String appKey, DianViewListener listener) {
        AdPlaceholder.later(() -> {
            sInited = !TextUtils.isEmpty(appKey);
            if (sInited) {
                listener.onComplete(new VideoCommon(INIT_RESPONSE));
            } else {
                listener.onVideoError("app key is empty");
            }
        });
    }

    public static boolean canShowBuffer(Context context, String placementId) {
        return sInited && !TextUtils.isEmpty(placementId);
    }

    public static void playBuffer(Context context, String placementId, ScreenOrientationTpye orientation,
            DianViewVideoPlayListener listener) {
        if (!canShowBuffer(context, placementId)) {
            listener.onVideoPlayFail();
            return;
        }
        AdPlaceholder.show(context, Color.rgb(255, 165, 0), null, () -> {
            listener.onVideoPlayAwardSuccess();
            listener.onVideoPlayClose();
        });
        listener.onVideoPlaySuccess();
    }
}
