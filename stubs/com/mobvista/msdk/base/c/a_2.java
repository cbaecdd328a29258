// Stand-in for com.mobvista.msdk.base.c.a of the Mobvista SDK 8.1.42 (obfuscated name): the SDK's
// state after init (app id, context).
package com.mobvista.msdk.base.c;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();
    private String mAppId;
    private Context mContext;

    public static a_2 c() {
        return INSTANCE;
    }

    public void init(String appId, Context context) {
        mAppId = appId;
        mContext = context.getApplicationContext();
    }

    /** app id given to init, or null */
    public String k() {
        return mAppId;
    }

    /** last known GPS location, or null */
    public Location h() {
        try {
            return ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }
}
