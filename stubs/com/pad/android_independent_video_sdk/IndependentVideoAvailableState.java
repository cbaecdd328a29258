// Stand-in for com.pad.android_independent_video_sdk.IndependentVideoAvailableState of the Domob
// video SDK 1.1.2.
package com.pad.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateDownloading, VideoStateFinishedCache, VideoStateNoExist
}
