// Stand-in for com.mobvista.msdk.base.utils.a of the Mobvista SDK 8.1.42 (obfuscated name): encodes a
// request value, here as Base64.
package com.mobvista.msdk.base.utils;

import android.util.Base64;

public final class a_2 {

    public static String a(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }
}
