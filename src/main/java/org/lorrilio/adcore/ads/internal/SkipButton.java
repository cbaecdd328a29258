/*
 * A TextView whose background is one GradientDrawable; the setters change that drawable in place.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * A text button on a filled, stroked, rounded background.
 */
public class SkipButton extends TextView {

	private final GradientDrawable background = new GradientDrawable();

	public SkipButton(Context context) {
		super(context);
		setBackground(background);
	}

	public void setFillColor(int color) {
		background.setColor(color);
	}

	public void setStroke(int width, int color) {
		background.setStroke(width, color);
	}

	public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		// GradientDrawable takes an x and y radius per corner in this order. Equal pairs give
		// circular corners; for example (8,8,0,0) rounds only the top.
		background.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
				bottomLeft, bottomLeft });
	}
}
