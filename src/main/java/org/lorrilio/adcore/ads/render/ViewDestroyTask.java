package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

final class ViewDestroyTask implements Runnable {

    private AdRenderer renderer;

    ViewDestroyTask(AdRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        try {
            if (renderer.dialog != null) {
                renderer.handler.sendEmptyMessage(0);
            }

            renderer.adData = null;
            if (renderer.context != null) {
                if (renderer.viewType == 2) {
                    ((Activity) renderer.context).setRequestedOrientation(-1);
                }
            }
            renderer.context = null;
            renderer.listener = null;
            renderer.layoutParams = null;
            renderer.viewType = -1;
            if (renderer.gifView != null) {
                renderer.gifView.release();
                renderer.gifView = null;
            }
            if (renderer.imageView != null) {
                Drawable d = renderer.imageView.getDrawable();
                renderer.imageView.setImageDrawable(null);
                if ((d instanceof BitmapDrawable)) {
                    renderer.bitmap = ((BitmapDrawable) d).getBitmap();
                    if (renderer.bitmap != null) {
                        renderer.bitmap.recycle();
                        renderer.bitmap = null;
                    }
                }
                renderer.imageView = null;
            }
            if (renderer.backgroundImage != null) {
                Drawable d = renderer.backgroundImage.getDrawable();
                renderer.backgroundImage.setImageDrawable(null);
                if ((d instanceof BitmapDrawable)) {
                    renderer.bitmap = ((BitmapDrawable) d).getBitmap();
                    if (renderer.bitmap != null) {
                        renderer.bitmap.recycle();
                        renderer.bitmap = null;
                    }
                }
                renderer.backgroundImage = null;
            }
            if (renderer.webView != null) {
                renderer.webView.loadUrl("about:blank");
                ViewGroup p = (ViewGroup) renderer.webView.getParent();
                if (p != null)
                    p.removeView(renderer.webView);
                renderer.webView.removeAllViews();
                renderer.webView.stopLoading();
                renderer.webView.destroy();
                renderer.webView.freeMemory();
                renderer.webView = null;
            }
        }catch (Exception e)
        {
        }
    }
}
