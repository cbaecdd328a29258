/*
 * Interstitial view events for display, failure with a code, dismissal and click, each reporting
 * the ad's configuration.
 */
package talvetro.housead.listener;

import talvetro.housead.bean.AdConfigBean;

/**
 * 插屏视图事件
 */
public interface InterstitialHouseAdShowListener {
    void onAdDisplay(AdConfigBean adConfigBean);

    void onAdFailed(AdConfigBean adConfigBean, int errorcode);

    void onAdDismiss(AdConfigBean adConfigBean);

    void onAdClick(AdConfigBean adConfigBean);
}
