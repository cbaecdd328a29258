/*
 * Builds a white title bar with a full-height close button at the left and a single-line title
 * centred in the bar. A thin gray line is drawn along its bottom edge. The context must be an
 * AppActivity: the close button calls its onCallback and then finish, and AdWebChromeClient fills
 * the title through setTitle.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lorrilio.ads.AppActivity;

public final class TitleBarView extends RelativeLayout {
	private Context context;
	private TextView titleView;
	private AdCoreUtils adUtils;
	
	private Paint linePaint = new Paint();
	private int width = 0;
	private int height = 0;
	private AppActivity activity;

	public TitleBarView(Context context) {
		super(context);
		this.context = context;
		adUtils = new AdCoreUtils();
		this.setBackgroundColor(Color.WHITE);
		// Throws ClassCastException if the view is created with any context other than an
		// AppActivity.
		activity = (AppActivity)context;

		// close button
		int buttonSize = adUtils.dpToPx(this.context, 52);
		CrossIconView closeIcon = new CrossIconView(this.context, Color.GRAY);
		closeIcon.setId(132343242);
		// The close button is 52 dp wide and takes the full bar height.
		LayoutParams layoutParams = new LayoutParams(buttonSize, LayoutParams.MATCH_PARENT);
		addView(closeIcon, layoutParams);
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onCallback();
				activity.finish();
			}
		});

		// title
		titleView = new TextView(this.context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.BLACK);
		titleView.setText("");

		Rect bounds = adUtils.getScreenRect(this.context);
		// Title width is the screen's short side minus two button widths, so the centred title
		// stays clear of the button area on both sides; 1080 px with 143 px buttons gives 794 px.
		LayoutParams titleParams = new LayoutParams(bounds.width() - buttonSize * 2, LayoutParams.MATCH_PARENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(titleView, titleParams);
	}

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
			titleView.invalidate();
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		linePaint.setColor(0xFFAAAAAA);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(adUtils.dpToPx(context, 1));
		// The line is drawn at y equal to the height, the bottom edge itself, so only the half of
		// the stroke above the edge falls inside the view.
		canvas.drawLine(0f, height, width, height, linePaint);
	}
	
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// These sizes are stored for onDraw and stay 0 until the first layout pass.
		this.width = right - left;
		this.height = bottom - top;
	}
}
