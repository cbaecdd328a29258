/*
 * Finishes the non-GIF path of renderImage. It sets the downloaded bitmap on renderer.imageView,
 * shows the download prompt, notifies the listener, queues display trackers and schedules exposure
 * for every type except 2. Type 2 is first measured, refused in landscape with onNoAd, locked to
 * portrait and sized to three quarters of the screen width. A failed download reports onNoAd.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;

import org.lorrilio.adcore.net.callback.BitmapCallback;
import org.lorrilio.adcore.utils.AdUtils;

final class BitmapDownloadCallback extends BitmapCallback {

    private AdRenderer renderer;
    private final AdContainerView.DownloadAction connector;
    private final RelativeLayout container;

    BitmapDownloadCallback(AdRenderer renderer, Activity activity,
                           AdContainerView.DownloadAction connector, RelativeLayout container) {
        super(activity);
        this.renderer = renderer;
        this.connector = connector;
        this.container = container;
    }

    @Override
    public void onSuccess(Object entity) {
        Bitmap bitmap = (Bitmap) entity;
        if (renderer.viewType == 2) {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // Re-encoding and decoding with inJustDecodeBounds only fills opt.outWidth and
            // opt.outHeight. In that mode the decode returns null, so renderer.bitmap ends up
            // null.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            opt.inJustDecodeBounds = true;

            renderer.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);

            if (renderer.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.e("lorrilio-ads", "Can not show AD while LANDSCAPE");
                if (renderer.listener != null) {
                    renderer.listener.onNoAd();
                }
                // The bitmap is recycled before returning so a refused landscape ad holds no
                // pixels.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            }

            ((Activity) renderer.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            renderer.screenWidth = AdUtils.getScreenWidth(renderer.context);
            // For example, a 1080 px screen gives a width of 810. A 600x400 source then gives 810
            // * 400 / 600 = 540 px of height.
            renderer.imageWidth = renderer.screenWidth * 3 / 4;
            renderer.imageHeight = renderer.imageWidth * opt.outHeight / opt.outWidth;
            renderer.imageSize = new int[]{renderer.imageWidth, renderer.imageHeight};
        }
        renderer.imageView.setImageBitmap(bitmap);
        connector.showDownloadPrompt();

        renderer.listener.onAdPreDraw();
        renderer.listener.onAdPlay();
        renderer.reportImpressions();
        if (renderer.viewType != 2)
            renderer.scheduleExposure(container);
    }

    @Override
    public void onError(Exception e) {
        renderer.listener.onNoAd();
    }

}
