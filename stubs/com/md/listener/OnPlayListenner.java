// Stand-in for com.md.listener.OnPlayListenner (sic) of the Lmjoy video SDK 20170810.
package com.md.listener;

public interface OnPlayListenner {
    void onPlayFinish();

    void onPlayFail(String msg);

    void onDownloadAction();

    void onVideoDetailClose();
}
