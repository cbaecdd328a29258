// Stand-in for com.md.videosdkshell.VideoSdk of the Lmjoy video SDK 20170810: after init with a
// non-empty app id a video is ready, with an empty one it is not; playStimulateVideo puts up a purple
// placeholder whose tap is the download action and whose closing finishes the video.
package com.md.videosdkshell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.md.listener.OnPlayListenner;
import com.md.listener.OnReadyListenner;

import standin.AdPlaceholder;

public class VideoSdk {

    private static Context sContext;
    private static String sAppId;

    public static void init(Context context, String appId, String channel) {
        sContext = context;
        sAppId = appId;
    }

    public static void inReady(OnReadyListenner listener) {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(sAppId)) {
                listener.onNotReady("not initialised with an app id");
            } else {
                listener.onIsReady();
            }
        });
    }

    public static void playStimulateVideo(OnPlayListenner listener) {
        if (TextUtils.isEmpty(sAppId)) {
            listener.onPlayFail("not initialised with an app id");
            return;
        }
        AdPlaceholder.show(sContext, Color.rgb(128, 0, 128), listener::onDownloadAction, () -> {
            listener.onPlayFinish();
            listener.onVideoDetailClose();
        });
    }
}
