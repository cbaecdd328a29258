/*
 * Runs on the given looper. Message 0 dismisses the renderer's download dialog when one is set;
 * any other message is ignored.
 */
package org.lorrilio.adcore.ads.render;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 0 dismisses the renderer's download confirm dialog. */
final class AdRenderHandler extends Handler {

	private final AdRenderer renderer;

	AdRenderHandler(AdRenderer renderer, Looper looper) {
		super(looper);
		this.renderer = renderer;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && renderer.dialog != null) {
			renderer.dialog.dismiss();
		}
	}
}
