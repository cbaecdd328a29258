// Stand-in for com.md.listener.OnReadyListenner (sic) of the Lmjoy video SDK 20170810.
package com.md.listener;

public interface OnReadyListenner {
    void onIsReady();

    void onNotReady(String msg);
}
