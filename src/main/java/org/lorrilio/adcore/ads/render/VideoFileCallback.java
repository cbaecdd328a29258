/*
 * Saves the video feed's file to the given path and hands it to the renderer's startVideo. A
 * download failure reports no ad.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.io.File;

import org.lorrilio.adcore.net.callback.FileCallback;

/** The video feed's file is cached: play it. */
final class VideoFileCallback extends FileCallback {

	private final SurfaceListener listener;
	private final RelativeLayout container;

	VideoFileCallback(SurfaceListener listener, Activity activity, String path, RelativeLayout container) {
		// An explicit path makes FileCallback save there instead of at the URL's cache path.
		super(activity, path);
		this.listener = listener;
		this.container = container;
	}

	@Override
	public void onSuccess(Object entity) {
		// FileCallback.parse returns the saved File.
		listener.renderer.startVideo(container, (File) entity);
	}

	@Override
	public void onError(Exception e) {
		listener.renderer.listener.onNoAd();
	}
}
