package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while the ad browser loads its page.
 */
public class LoadingView extends ProgressBar {

	public LoadingView(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
