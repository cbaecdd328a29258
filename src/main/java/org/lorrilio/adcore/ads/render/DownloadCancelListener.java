/*
 * The download dialog's negative button only dismisses the dialog; nothing is reported.
 */
package org.lorrilio.adcore.ads.render;

import android.content.DialogInterface;

/** The download confirm dialog's no. */
final class DownloadCancelListener implements DialogInterface.OnClickListener {

	DownloadCancelListener(AdRenderer renderer) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
