package standin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * No vendor's class: the plain ad that the ad-network stand-ins in stubs/ show. A solid window-wide
 * view stands where the ad would be; a tap on it is the ad's click, a tap on the white square in its
 * corner closes it.
 */
public final class AdPlaceholder {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The placeholder on screen, or null. */
    public static View shown;

    /** Runs an SDK callback on the main thread after the current call, as the SDKs answer their requests. */
    public static void later(Runnable callback) {
        MAIN.post(callback);
    }

    /** Shows a placeholder of the colour; onClick and onClose may be null. */
    public static void show(Context context, int color, final Runnable onClick, final Runnable onClose) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(color);
        ad.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.run();
            }
        });
        View close = new View(context);
        close.setBackgroundColor(Color.WHITE);
        close.setOnClickListener(v -> {
            windowManager.removeView(ad);
            shown = null;
            if (onClose != null) {
                onClose.run();
            }
        });
        ad.addView(close, new FrameLayout.LayoutParams(96, 96, Gravity.TOP | Gravity.END));
        windowManager.addView(ad, new WindowManager.LayoutParams(context instanceof Activity
                ? WindowManager.LayoutParams.TYPE_APPLICATION : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        shown = ad;
    }
}
