// Stand-in for android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory (support-v4, an AAR):
// only create(Resources, Bitmap), which accepts a null bitmap (the drawable then draws nothing).
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class RoundedBitmapDrawableFactory {
    private RoundedBitmapDrawableFactory() {
    }

    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedBitmapDrawable(bitmap) {
        };
    }
}
