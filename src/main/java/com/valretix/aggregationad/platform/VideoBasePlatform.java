package com.valretix.aggregationad.platform;

import android.app.Activity;

import com.valretix.aggregationad.listener.VideoEventListener;

/**
 * A rewarded-video adapter. Status codes as in BasePlatform. The lifecycle calls do nothing unless
 * the adapter's SDK needs them.
 */
public abstract class VideoBasePlatform {
    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode();

    public abstract String getPlatformName();

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onDestory() {
    }

    public void onStop() {
    }
}
