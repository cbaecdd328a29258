/*
 * A VideoView subclass with only the context constructor.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.widget.VideoView;

/**
 * The rewarded video's player.
 */
public class VideoPlayerView extends VideoView {

	public VideoPlayerView(Context context) {
		super(context);
	}
}
