// Stand-in for android.support.v4.graphics.drawable.RoundedBitmapDrawable (support-v4, an AAR):
// only the members this project calls. Draws the bitmap (if any) with rounded corners.
package android.support.v4.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public abstract class RoundedBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCornerRadius;

    RoundedBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null || getBounds().isEmpty()) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(getBounds().width() / (float) mBitmap.getWidth(),
                getBounds().height() / (float) mBitmap.getHeight());
        mPaint.getShader().setLocalMatrix(matrix);
        canvas.drawRoundRect(new RectF(getBounds()), mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Does not call invalidateSelf, unlike the library, which redraws when the alpha changes.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Also skips the invalidateSelf that the library makes here.
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
