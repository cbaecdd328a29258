// Stand-in for com.mobvista.msdk.b.a of the Mobvista SDK 8.1.42 (obfuscated name, "_2" because
// com.mobvista.msdk.b.a is a package): an app's settings; 1 allows a group of device ids.
package com.mobvista.msdk.b;

public class a_2 {

    /** imei and mac */
    public int n() {
        return 1;
    }

    /** android_id */
    public int o() {
        return 1;
    }

    /** location */
    public int G() {
        return 1;
    }
}
