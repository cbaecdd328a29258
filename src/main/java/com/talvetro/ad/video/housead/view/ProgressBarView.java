/*
 * Custom View that draws a yellow bar 4 dp tall, its width the given fraction of the view's width.
 */
package com.talvetro.ad.video.housead.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A thin bar along the bottom of the video: progress 0..1000. setProgress may be called off the UI thread. */
public class ProgressBarView extends View {
    private final Paint mPaint = new Paint();
    private volatile int mProgress;

    public ProgressBarView(Context context) {
        super(context);
        mPaint.setColor(Color.YELLOW);
    }

    public void setProgress(int progress) {
        // Clamps to 0..1000; the volatile field plus postInvalidate let a background thread update
        // the value and schedule a redraw on the UI thread.
        mProgress = Math.max(0, Math.min(progress, 1000));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                (int) (4 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 800 and progress 250 draw 800*250/1000 = 200 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / 1000f, getHeight(), mPaint);
    }
}
