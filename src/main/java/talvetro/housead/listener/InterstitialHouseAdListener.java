/*
 * App-facing interstitial callbacks for load, show, click, close and failure, each passing the
 * activity and a message.
 */
package talvetro.housead.listener;

import android.app.Activity;

/**
 * 插屏广告对外回调
 */
public interface InterstitialHouseAdListener {
    void onAdLoaded(Activity activity, String msg);

    void onAdShow(Activity activity, String msg);

    void onAdClick(Activity activity, String msg);

    void onAdClose(Activity activity, String msg);

    void onAdFailed(Activity activity, String msg, int errorcode);
}
