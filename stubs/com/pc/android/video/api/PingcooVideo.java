// Stand-in for com.pc.android.video.api.PingcooVideo of the Pingcoo SDK 3.1.62: after init with a
// non-empty app key a video is cached, with an empty one the SDK is disabled; showPop puts up a red
// placeholder, and closing it counts as a video shown to the end.
package com.pc.android.video.api;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.pc.android.core.api.Pingcoo;

import standin.AdPlaceholder;

public class PingcooVideo {

    private static final PingcooVideo INSTANCE = new PingcooVideo();
    private boolean mCached;

    public static PingcooVideo getInstance() {
        return INSTANCE;
    }

    public void isAvailable(Activity activity, VideoIsAvailableCallback callback) {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(Pingcoo.getInstance().getAppKey())) {
                callback.onDisabled();
            } else {
                mCached = true;
                callback.onAvailable(true);
            }
        });
    }

    public void showPop(Activity activity, VideoPlayListener listener) {
        if (!mCached) {
            listener.onVideoRequestFail();
            return;
        }
        mCached = false;
        AdPlaceholder.show(activity, Color.RED, null, listener::onVideoShowSuccess);
    }
}
