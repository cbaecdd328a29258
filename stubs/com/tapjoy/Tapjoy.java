// Stand-in for com.tapjoy.Tapjoy of the Tapjoy SDK 11.8.2: connect with a non-empty SDK key succeeds,
// with an empty one fails.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Hashtable;

import standin.AdPlaceholder;

public class Tapjoy {

    static boolean sConnected;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        AdPlaceholder.later(() -> {
            sConnected = !TextUtils.isEmpty(sdkKey);
            if (sConnected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
        return true;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setDebugEnabled(boolean enabled) {
    }
}
