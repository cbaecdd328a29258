// Stand-in for com.mobvista.msdk.b.b of the Mobvista SDK 8.1.42 (obfuscated name): the app settings.
package com.mobvista.msdk.b;

import android.text.TextUtils;

public class b {

    public static void a() {
    }

    /** The settings of the app, or null for an app the SDK was not started with. */
    public static a_2 b(String appId) {
        return TextUtils.isEmpty(appId) ? null : new a_2();
    }
}
