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

import java.util.function.Consumer;

/**
 * No vendor's class: the plain ad that the ad-network stand-ins in stubs/ show. A solid view (tag "ad")
 * stands where the ad would be; a tap on it is the ad's click, a tap on the white square (tag "close")
 * in its corner closes it.
 */
public final class AdPlaceholder {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs an SDK callback on the main thread after the current call, as the SDKs answer their requests. */
    public static void later(Runnable callback) {
        MAIN.post(callback);
    }

    /** Shows a placeholder of the colour over the window; onClick and onClose may be null. */
    public static void show(Context context, int color, final Runnable onClick, final Runnable onClose) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View ad = create(context, color, onClick, v -> {
            windowManager.removeView(v);
            if (onClose != null) {
                onClose.run();
            }
        });
        windowManager.addView(ad, new WindowManager.LayoutParams(context instanceof Activity
                ? WindowManager.LayoutParams.TYPE_APPLICATION : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
    }

    /** A placeholder of the colour for the caller to place; its close square hands it to onClose. */
    public static FrameLayout create(Context context, int color, final Runnable onClick, final Consumer<View> onClose) {
        final FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(color);
        ad.setTag("ad");
        ad.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.run();
            }
        });
        View close = new View(context);
        close.setBackgroundColor(Color.WHITE);
        close.setTag("close");
        close.setOnClickListener(v -> onClose.accept(ad));
        ad.addView(close, new FrameLayout.LayoutParams(96, 96, Gravity.TOP | Gravity.END));
        return ad;
    }
}
