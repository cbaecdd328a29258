package org.lorrilio.ads;

/**
 * Events of the banner, interstitial and splash views.
 */
public interface LorrilioAdListener {

	void onNoAd();

	void onAdPlay();

	void onAdClosed();

	void onAdClicked();

	void onAdPreDraw();

	void onAdExposured();

	void onAdTimeout();

	void onLoadAdFailed();

	void onLandingPageOpened();

	/** The user left the app through the ad. */
	default void onLeaveApplication() {
	}
}
