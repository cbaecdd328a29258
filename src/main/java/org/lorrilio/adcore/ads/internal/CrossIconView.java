/*
 * Draws an X across the middle half of the view, optionally over a translucent filled circle; the
 * paints are created on first use.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class CrossIconView extends View {
	private Paint strokePaint;
	private int strokeColor;
	private AdCoreUtils adUtils;
	
	private boolean hasCircle;
	private int circleColor ;
	private Paint fillPaint;

	public CrossIconView(Context context, int color) {
		super(context);
		this.strokeColor = Color.GRAY;
		adUtils = new AdCoreUtils();
	}

	
	public CrossIconView(Context context, int color,boolean hasCircle,int circleColor) {
		super(context);
		this.strokeColor = Color.WHITE;
		adUtils = new AdCoreUtils();
		// This constructor always turns the circle on, with white strokes over a dark gray fill.
		this.hasCircle = true;
		this.circleColor =Color.DKGRAY;
		
	}

	private final Paint getStrokePaint() {
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(strokeColor);
			strokePaint.setAlpha(255);
			strokePaint.setAntiAlias(true);
			// The stroke width is the density truncated to an int, so 2.75 gives 2 px. The paint
			// is built once, so later changes to strokeColor are not picked up.
			strokePaint.setStrokeWidth((int) AdCoreUtils.getDisplayMetrics(getContext()).density);
		}
		return strokePaint;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(hasCircle){
			// The integer division happens before the conversion to float, so an odd width of 51
			// gives 25.0.
			float cx = getWidth() / 2;
			float cy = getHeight() / 2;
			// The radius comes from the width alone, so the circle fits inside only when the view
			// is at least as tall as it is wide.
			float radius  = getWidth() / 2;
			if (fillPaint == null) {
				fillPaint = new Paint();
				fillPaint.setAntiAlias(true);
				fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				fillPaint.setColor(circleColor);
				// Alpha is set after setColor, because setColor overwrites the alpha channel.
				fillPaint.setAlpha(128);
			} 
			canvas.drawCircle(cx, cy, radius, fillPaint);
		}
		
		// Both lines run from one quarter to three quarters of each side; a 100x100 view gives
		// (25,25)-(75,75) and (25,75)-(75,25).
		canvas.drawLine(getWidth() / 4, getHeight() / 4, getWidth() - getWidth() / 4, getHeight() - getHeight() / 4, getStrokePaint());
		canvas.drawLine(getWidth() / 4, getHeight() - getHeight() / 4, getWidth() - getWidth() / 4, getHeight() / 4, getStrokePaint());
		
	}
}
