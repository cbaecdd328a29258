// Stand-in for com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener of the Yumi SDK 1.6.0.
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {
    void onMediaExposure();

    void onMediaClicked();

    void onMediaClosed();

    void onMediaIncentived();
}
