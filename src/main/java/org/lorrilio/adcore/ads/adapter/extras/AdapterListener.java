package org.lorrilio.adcore.ads.adapter.extras;

/**
 * Events a custom event or built-in renderer reports to the view that requested it.
 */
public interface AdapterListener {

	void onNoAd();

	void onLoadAdFailed();

	void onLandingPageOpened();

	void onLandingPageClosed();

	void onAdPreDraw();

	void onAdPlay();

	void onAdParamsError();

	void onAdExposured();

	void onAdClosed();

	void onAdClicked();

	void onADLeftApplication();
}
