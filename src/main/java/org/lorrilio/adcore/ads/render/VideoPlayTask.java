/*
 * Plays the cached file on the renderer's surface, then hides the cover via the renderer's
 * handler.
 */
package org.lorrilio.adcore.ads.render;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

/** Plays the video feed's cached file on the feed's surface and hides the cover. */
final class VideoPlayTask implements Runnable {

	private final AdRenderer renderer;
	private final File file;

	VideoPlayTask(AdRenderer renderer, File file, RelativeLayout container) {
		this.renderer = renderer;
		this.file = file;
	}

	@Override
	public void run() {
		try {
			// prepare is synchronous, so this blocks the running thread until the player is ready.
			MediaPlayer player = new MediaPlayer();
			player.setSurface(renderer.videoSurface);
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
			// The player is stored only after start succeeds.
			renderer.mediaPlayer = player;
			// The view change is posted to the renderer's handler, the same one CoverLoadTask uses
			// for view work.
			renderer.handler.post(new Runnable() {
				@Override
				public void run() {
					if (renderer.videoCover != null) {
						renderer.videoCover.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
		}
	}
}
