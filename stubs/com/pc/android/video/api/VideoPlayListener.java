// Stand-in for com.pc.android.video.api.VideoPlayListener of the Pingcoo SDK 3.1.62.
package com.pc.android.video.api;

public abstract class VideoPlayListener {
    public abstract void onVideoShowSuccess();

    public abstract void onVideoShowFail();

    public abstract void onVideoRequestFail();
}
