package org.lorrilio.ads;

import java.util.List;

/**
 * Receives the native ads, or the reason none could be loaded.
 */
public interface NativeAdListener {

	void onAdLoaded(List<NativeAdData> ads);

	void onLoadAdFailed(String reason);
}
