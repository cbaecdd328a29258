// Stand-in for com.tapjoy.TJPlacement of the Tapjoy SDK 11.8.2: once connected, requestContent makes
// the content ready; showContent (callable from any thread) puts up a brown placeholder on the main
// thread, and closing it completes the video.
package com.tapjoy;

import android.content.Context;
import android.graphics.Color;

import standin.AdPlaceholder;

public class TJPlacement {

    private final Context mContext;
    private final TJPlacementListener mListener;
    private TJPlacementVideoListener mVideoListener;
    private volatile boolean mReady;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        mVideoListener = listener;
    }

    public void requestContent() {
        AdPlaceholder.later(() -> {
            if (!Tapjoy.sConnected) {
                mListener.onRequestFailure(this, new TJError());
                return;
            }
            mReady = true;
            mListener.onRequestSuccess(this);
            mListener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return mReady;
    }

    public boolean isContentReady() {
        return mReady;
    }

    public void showContent() {
        mReady = false;
        AdPlaceholder.later(() -> {
            AdPlaceholder.show(mContext, Color.rgb(139, 69, 19), null, () -> {
                mVideoListener.onVideoComplete(this);
                mListener.onContentDismiss(this);
            });
            mListener.onContentShow(this);
            mVideoListener.onVideoStart(this);
        });
    }
}
