// Stand-in for com.dianjoy.video.DianViewListener of the Dianjoy (Dianview) SDK 1.3.0.
package com.dianjoy.video;

public interface DianViewListener {
    void onComplete(Object result);

    void onVideoError(Object result);
}
