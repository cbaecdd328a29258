package com.talvetro.ad.video.housead.view;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.talvetro.ad.video.housead.listener.HouseAdWebViewJavaScriptListener;

/**
 * The end card's bridge, added as "ValretixNativeObject": its page calls
 * ValretixNativeObject.onVideoReplay(), .onDownloadClick() and .onAdClose().
 * The calls come on the WebView's bridge thread and are handed to the UI thread.
 */
public class HouseAdWebViewJavaScriptInterface {
    private final HouseAdWebViewJavaScriptListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public HouseAdWebViewJavaScriptInterface(HouseAdWebViewJavaScriptListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void onVideoReplay() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoReplay();
            }
        });
    }

    @JavascriptInterface
    public void onDownloadClick() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDownloadClick();
            }
        });
    }

    @JavascriptInterface
    public void onAdClose() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdClose();
            }
        });
    }
}
