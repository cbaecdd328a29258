package org.lorrilio.adcore.ads.render;

import android.view.View;

/** A tap on the ad asks first when a download confirm dialog is set, else acts at once. */
final class OverlayClickListener implements View.OnClickListener {

	private final AdContainerView container;

	OverlayClickListener(AdContainerView container) {
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		if (container.controller.dialog != null) {
			container.controller.dialog.show();
		} else {
			container.controller.onAdClick(container);
		}
	}
}
