// Stand-in for com.pc.android.core.api.Pingcoo of the Pingcoo SDK 3.1.62: init keeps the app key.
package com.pc.android.core.api;

import android.content.Context;

public class Pingcoo {

    private static final Pingcoo INSTANCE = new Pingcoo();
    private String mAppKey;

    public static Pingcoo getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String appSecret, Object extra1, Object extra2) {
        mAppKey = appKey;
    }

    /** The app key given to init, or null. */
    public String getAppKey() {
        return mAppKey;
    }
}
