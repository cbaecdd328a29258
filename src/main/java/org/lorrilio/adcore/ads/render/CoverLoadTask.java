/*
 * Runnable that fetches the cover bitmap on whatever thread runs it, then posts the UI work to the
 * renderer's handler. The posted part sets the cover, shows the download prompt, and reports
 * pre-draw, play and impressions. It then schedules exposure unless viewType is 2.
 */
package org.lorrilio.adcore.ads.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the video feed's cover (the video's first frame, or the cover image) off the main thread,
 * then shows it and reports the ad as drawn.
 */
final class CoverLoadTask implements Runnable {

	private final AdRenderer renderer;
	private final String mediaUrl;
	private final boolean isVideo;

	CoverLoadTask(AdRenderer renderer, String mediaUrl, boolean isVideo) {
		this.renderer = renderer;
		this.mediaUrl = mediaUrl;
		this.isVideo = isVideo;
	}

	@Override
	public void run() {
		Bitmap cover = null;
		try {
			// For a video, the frame at time 0 is read straight from the remote URL with no extra
			// headers.
			if (isVideo) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(mediaUrl, new HashMap<String, String>());
				cover = retriever.getFrameAtTime(0);
				retriever.release();
			} else {
				try (InputStream in = new URL(mediaUrl).openStream()) {
					cover = BitmapFactory.decodeStream(in);
				}
			}
		} catch (Exception e) {
		}
		final Bitmap bitmap = cover;
		renderer.handler.post(new Runnable() {
			@Override
			public void run() {
				// A null listener ends the posted step without touching the views.
				if (renderer.listener == null) {
					return;
				}
				// A missing image cover reports no ad. A video with no frame still goes on, with a
				// null bitmap.
				if (bitmap == null && !isVideo) {
					renderer.listener.onNoAd();
					return;
				}
				renderer.videoCover.setImageBitmap(bitmap);
				renderer.connector.showDownloadPrompt();
				renderer.listener.onAdPreDraw();
				renderer.listener.onAdPlay();
				renderer.reportImpressions();
				if (renderer.viewType != 2) {
					renderer.scheduleExposure((ViewGroup) renderer.videoCover.getParent());
				}
			}
		});
	}
}
