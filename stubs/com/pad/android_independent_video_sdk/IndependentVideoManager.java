// Stand-in for com.pad.android_independent_video_sdk.IndependentVideoManager of the Domob video SDK
// 1.1.2, one shared instance: init with a non-empty publisher id loads a video, an empty one fails;
// presentIndependentVideo puts up a green placeholder, and closing it completes the video.
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.AdPlaceholder;

public class IndependentVideoManager {

    private static final IndependentVideoManager INSTANCE = new IndependentVideoManager();
    private final List<IndependentVideoListener> mListeners = new ArrayList<>();
    private boolean mCached;

    public static IndependentVideoManager newInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String publisherId) {
        AdPlaceholder.later(() -> each(listener -> {
            if (TextUtils.isEmpty(publisherId)) {
                listener.videoDidLoadError("publisher id is empty");
            } else {
                mCached = true;
                listener.videoDidStartLoad();
                listener.videoDidFinishLoad(true);
                listener.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
            }
        }));
    }

    public void disableShowAlert(Context context, boolean disable) {
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        mListeners.add(listener);
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        mListeners.remove(listener);
    }

    public void checkVideoAvailable(Context context) {
        AdPlaceholder.later(() -> each(listener -> listener.videoVailable(mCached
                ? IndependentVideoAvailableState.VideoStateFinishedCache : IndependentVideoAvailableState.VideoStateNoExist)));
    }

    public void presentIndependentVideo(Activity activity) {
        mCached = false;
        AdPlaceholder.show(activity, Color.GREEN, null, () -> each(listener -> {
            listener.videoCompletePlay();
            listener.videoDidClosed();
        }));
        each(IndependentVideoListener::videoWillPresent);
    }

    private void each(Consumer<IndependentVideoListener> call) {
        for (IndependentVideoListener listener : new ArrayList<>(mListeners)) {
            call.accept(listener);
        }
    }
}
