/*
 * Tears down a renderer. It signals the handler if a dialog exists, restores unspecified
 * orientation for type 2 (undoing BitmapDownloadCallback's portrait lock), and drops ad data,
 * context, listener and layout params. It then releases the GIF view, recycles bitmaps held by
 * imageView and closeIcon, and unloads and destroys the WebView. Video views and mediaPlayer are
 * not touched. An exception anywhere silently skips every later step.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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
                // The orientation reset must come before context is nulled just below.
                if (renderer.viewType == 2) {
                    ((Activity) renderer.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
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
                // The drawable is detached before its bitmap is recycled, so the view never draws
                // a recycled bitmap. renderer.bitmap is reused as a temporary here, and only
                // BitmapDrawable contents are recycled.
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
            if (renderer.closeIcon != null) {
                Drawable d = renderer.closeIcon.getDrawable();
                renderer.closeIcon.setImageDrawable(null);
                if ((d instanceof BitmapDrawable)) {
                    renderer.bitmap = ((BitmapDrawable) d).getBitmap();
                    if (renderer.bitmap != null) {
                        renderer.bitmap.recycle();
                        renderer.bitmap = null;
                    }
                }
                renderer.closeIcon = null;
            }
            if (renderer.webView != null) {
                // Loading a blank page stops ad content. The view is then removed from its parent
                // before destroy, because WebView must be out of the view hierarchy when
                // destroyed.
                renderer.webView.loadUrl("about:blank");
                ViewGroup parent = (ViewGroup) renderer.webView.getParent();
                if (parent != null)
                    parent.removeView(renderer.webView);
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
