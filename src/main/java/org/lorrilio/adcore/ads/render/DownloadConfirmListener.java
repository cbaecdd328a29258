/*
 * The positive button dismisses the dialog, then runs the renderer's click action.
 */
package org.lorrilio.adcore.ads.render;

import android.content.DialogInterface;

/** The download confirm dialog's yes: start the download. */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {

	private final AdRenderer renderer;

	DownloadConfirmListener(AdRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A null container is passed because this click comes from the dialog, not a tapped view.
		renderer.onAdClick(null);
	}
}
