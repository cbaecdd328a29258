// Stand-in for com.mobvista.msdk.base.b.b.a of the Mobvista SDK 8.1.42 (obfuscated name, "_2" so as
// not to clash with a package): the base of its requests, whose parameters a(l) fills.
package com.mobvista.msdk.base.b.b;

import android.content.Context;

public abstract class a_2 {

    protected Context a;

    public a_2(Context context) {
        a = context;
    }

    /** Adds the request's parameters; the base adds none. */
    protected void a(l params) {
    }

    /** Builds the request's parameters. */
    public l b() {
        l params = new l();
        a(params);
        return params;
    }
}
