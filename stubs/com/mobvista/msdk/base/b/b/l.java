// Stand-in for com.mobvista.msdk.base.b.b.l of the Mobvista SDK 8.1.42 (obfuscated name): the
// parameters of a request.
package com.mobvista.msdk.base.b.b;

import java.util.LinkedHashMap;
import java.util.Map;

public class l {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void a(String key, String value) {
        mParams.put(key, value);
    }

    /** The value set under the key, or null. */
    public String b(String key) {
        return mParams.get(key);
    }
}
