/*
 * Sets the renderer's skipped flag, then reports onAdClosed to its listener.
 */
package org.lorrilio.adcore.ads.render;

import android.view.View;

/** The splash's skip button closes the ad. */
final class SkipClickListener implements View.OnClickListener {

	private final AdRenderer renderer;

	SkipClickListener(AdRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void onClick(View v) {
		renderer.skipped = true;
		renderer.listener.onAdClosed();
	}
}
