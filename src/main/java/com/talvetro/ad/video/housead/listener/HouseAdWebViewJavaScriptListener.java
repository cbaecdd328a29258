package com.talvetro.ad.video.housead.listener;

/** What the end card's buttons ask for. */
public interface HouseAdWebViewJavaScriptListener {
    void onVideoReplay();

    void onDownloadClick();

    void onAdClose();
}
