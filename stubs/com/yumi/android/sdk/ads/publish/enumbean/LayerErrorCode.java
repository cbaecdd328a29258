// Stand-in for com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode of the Yumi SDK 1.6.0.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode {
    ERROR_INVALID(1, "slot id is empty");

    private final int mCode;
    private final String mMsg;

    LayerErrorCode(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
