/*
 * Ties the TextureView lifecycle to video playback. When the surface is available, it shows the
 * cover, wraps the texture in renderer.videoSurface and fetches mediaUrl into AdUtils' cache path
 * through VideoFileCallback, handing over this listener and the container. When the surface is
 * destroyed, it drops videoSurface and stops and releases any mediaPlayer.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.utils.AdUtils;

final class SurfaceListener implements TextureView.SurfaceTextureListener {

    AdRenderer renderer;

    private final RelativeLayout container;

    SurfaceListener(AdRenderer renderer, RelativeLayout container) {
        this.renderer = renderer;
        this.container = container;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderer.videoSurface != null) {
            renderer.videoSurface = null;
        }

        if (renderer.mediaPlayer != null) {
            renderer.mediaPlayer.stop();
            renderer.mediaPlayer.release();
        }
        // Returning true tells TextureView to release the SurfaceTexture itself, and nothing more
        // is drawn into it.
        return true;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (renderer.videoCover != null) {
            // The cover is shown again while the video downloads.
            renderer.videoCover.setVisibility(View.VISIBLE);
        }
        renderer.videoSurface = new Surface(surface);
        // init the video
        HttpTaskQueue.getInstance().fetch(
                renderer.adData.mediaUrl,
                new VideoFileCallback(this, (Activity) renderer.context, AdUtils.getCachePath(renderer.adData.mediaUrl), container));
    }
}
