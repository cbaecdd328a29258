/*
 * Closes the interstitial on the back key and lets every other key through.
 */
package org.lorrilio.adcore.ads.render;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** The back key dismisses the interstitial and closes the ad. */
final class DialogKeyListener implements DialogInterface.OnKeyListener {

	private final InterstitialRenderer renderer;

	DialogKeyListener(InterstitialRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves non-back keys to the dialog's default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// The down event is consumed but ignored, so one press dismisses and reports close only
		// once, on release.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			renderer.listener.onAdClosed();
		}
		return true;
	}
}
