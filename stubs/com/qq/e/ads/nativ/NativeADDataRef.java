// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.nativ.NativeADDataRef: one loaded native ad.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAPPScore();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
