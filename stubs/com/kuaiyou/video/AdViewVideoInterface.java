// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.video.AdViewVideoInterface: video callbacks.
package com.kuaiyou.video;

public interface AdViewVideoInterface {
    void onReceivedVideo(String vast);

    void onFailedReceivedVideo(String error);

    void onVideoReady();

    void onVideoStartPlayed();

    void onVideoFinished();

    void onVideoClosed();

    void onPlayedError(String error);
}
