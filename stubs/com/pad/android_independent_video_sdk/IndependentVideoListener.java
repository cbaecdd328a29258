// Stand-in for com.pad.android_independent_video_sdk.IndependentVideoListener of the Domob video SDK
// 1.1.2.
package com.pad.android_independent_video_sdk;

public interface IndependentVideoListener {
    void videoDidStartLoad();

    void videoDidFinishLoad(boolean isFinished);

    void videoDidLoadError(String message);

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String message);

    void videoWillPresent();

    void videoVailable(IndependentVideoAvailableState state);
}
