// Stand-in for com.pc.android.video.api.VideoIsAvailableCallback of the Pingcoo SDK 3.1.62.
package com.pc.android.video.api;

public interface VideoIsAvailableCallback {
    void onAvailable(boolean isCached);

    void onDisabled();
}
