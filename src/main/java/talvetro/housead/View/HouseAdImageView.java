/*
 * Image view that draws a solid stroke border around its image. Padding equal to the border width,
 * together with cropping to padding, keeps the image inside the frame. onDraw strokes a rectangle
 * inset by half the width, so the centred stroke lies entirely within the view.
 */
package talvetro.housead.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 带纯色边框的广告图片
 */
public class HouseAdImageView extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBorderWidth;

    public HouseAdImageView(Context context, int borderWidth, String borderColor) {
        super(context);
        mBorderWidth = borderWidth;
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        setCropToPadding(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(borderWidth);
        mBorderPaint.setColor(Color.parseColor(borderColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mBorderWidth / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
    }
}
