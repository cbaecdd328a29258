// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.interfaces.OnAdViewListener: the callbacks of
// its interstitial and splash views.
package com.kuaiyou.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnAdViewListener {
    void onAdClicked(View view);

    void onAdDisplayed(View view);

    void onAdRecieved(View view);

    void onAdRecieveFailed(View view, String message);

    void onAdClosedAd(View view);

    void onAdSpreadPrepareClosed();

    void onAdClosedByUser();

    void onAdNotifyCustomCallback(ViewGroup view, int type, int value);
}
