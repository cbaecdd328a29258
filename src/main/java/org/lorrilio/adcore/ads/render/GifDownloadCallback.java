/*
 * Downloads a GIF through ByteArrayCallback. On success it loads and starts the renderer's gif
 * view, then reports pre-draw, play and impressions. It schedules exposure on the container unless
 * viewType is 2, and shows the download prompt last. A failed download reports no ad.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.lorrilio.adcore.net.callback.ByteArrayCallback;

final class GifDownloadCallback extends ByteArrayCallback {

    private AdRenderer renderer;
    private final RelativeLayout container;
    private final AdContainerView.DownloadAction connector;

    GifDownloadCallback(AdRenderer renderer, Activity activity, RelativeLayout container,
                        AdContainerView.DownloadAction connector) {
        super(activity);
        this.renderer = renderer;
        this.container = container;
        this.connector = connector;
    }


    @Override
    public void onSuccess(Object entity) {
        // ByteArrayCallback.parse returns the body as byte[], so this cast holds.
        byte[] gifs = (byte[]) entity;

        renderer.gifView.setGifData(gifs);
        renderer.gifView.play();
        renderer.listener.onAdPreDraw();
        renderer.listener.onAdPlay();
        renderer.reportImpressions();

        if (renderer.viewType != 2) {
            renderer.scheduleExposure(container);
        }
        connector.showDownloadPrompt();
    }

    @Override
    public void onError(Exception e) {
        renderer.listener.onNoAd();
    }
}
