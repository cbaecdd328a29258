// Stand-in for com.dianjoy.video.DianViewVideoPlayListener of the Dianjoy (Dianview) SDK 1.3.0.
package com.dianjoy.video;

public interface DianViewVideoPlayListener {
    void onVideoPlaySuccess();

    void onVideoPlaySkip();

    void onVideoPlayFail();

    void onVideoPlayAwardSuccess();

    void onVideoPlayAwardFail();

    void onVideoPlayClose();
}
