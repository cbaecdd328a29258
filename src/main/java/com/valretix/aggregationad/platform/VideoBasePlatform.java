/*
 * Abstract contract for a rewarded-video adapter: preload with the network's keys and a listener,
 * show by block id, and report a status code and network name.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;

import com.valretix.aggregationad.listener.VideoEventListener;

/**
 * A rewarded-video adapter. Status codes as in BasePlatform.
 */
public abstract class VideoBasePlatform {
    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode();

    public abstract String getPlatformName();
}
