package org.lorrilio.adcore.ads.render;

import android.view.View;

/** The interstitial's close icon dismisses its dialog and closes the ad. */
final class CloseButtonListener implements View.OnClickListener {

	private final AdRenderer renderer;

	CloseButtonListener(AdRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void onClick(View v) {
		if (renderer.adDialog != null) {
			renderer.adDialog.dismiss();
		}
		renderer.listener.onAdClosed();
	}
}
