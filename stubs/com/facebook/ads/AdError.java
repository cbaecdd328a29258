// Stand-in for com.facebook.ads.AdError of the Facebook Audience Network SDK 4.13.2.
package com.facebook.ads;

public class AdError {

    private final String mErrorMessage;

    public AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
