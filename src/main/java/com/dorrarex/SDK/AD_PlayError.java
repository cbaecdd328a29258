/*
 * Holds an error code and its text, fixed at construction; Dorrarex.playSplashAD passes one with
 * code 1 when no ad is playable.
 */
package com.dorrarex.SDK;

public class AD_PlayError {

    private final int errorCode;
    private final String desc;

    public AD_PlayError(int errorCode, String desc) {
        this.errorCode = errorCode;
        this.desc = desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDesc() {
        return desc;
    }
}
