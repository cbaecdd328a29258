/*
 * Builds the query parameters for a device-information request. The overridden hook first lets the
 * base class's a(params) run, then adds app, OS, device, network and locale values as string
 * entries. Identifier and location values are gathered into a JSON object only where the settings
 * object from com.mobvista.msdk.b.b.b enables them. That JSON text is passed through a_2.a and
 * sent as a single dvi entry.
 */
package com.mobvista.msdk.b.a;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.mobvista.msdk.base.b.b.l;

import org.json.JSONObject;

/**
 * 设备数据请求
 */
public final class DeviceInfoRequest extends com.mobvista.msdk.base.b.b.a_2 {

    public DeviceInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected final void a(l params) {
        // The base class's a runs before any key here is added, so its entries come first in
        // params.
        super.a(params);

        params.a("platform", "1");
        params.a("os_version", Build.VERSION.RELEASE);
        params.a("package_name", com.mobvista.msdk.base.utils.b.l(this.a));
        params.a("app_version_name", com.mobvista.msdk.base.utils.b.i(this.a));
        // Numeric results are turned into strings by concatenating with an empty string, because
        // every params.a call here takes string values.
        params.a("app_version_code", com.mobvista.msdk.base.utils.b.h(this.a) + "");
        params.a("orientation", "" + com.mobvista.msdk.base.utils.b.f(this.a));
        params.a("model", com.mobvista.msdk.base.utils.b.c());
        params.a("brand", com.mobvista.msdk.base.utils.b.d());
        params.a("gaid", com.mobvista.msdk.base.utils.b.i());
        params.a("mnc", com.mobvista.msdk.base.utils.b.b());
        params.a("mcc", com.mobvista.msdk.base.utils.b.a());
        params.a("network_type", com.mobvista.msdk.base.utils.b.n(this.a)+ "");
        params.a("language", com.mobvista.msdk.base.utils.b.e(this.a));
        params.a("timezone", com.mobvista.msdk.base.utils.b.f());
        params.a("useragent",com.mobvista.msdk.base.utils.b.e());
        params.a("sdk_version", "MAL_8.1.42");
        params.a("gp_version", com.mobvista.msdk.base.utils.b.o(this.a));
        // Joins the results of j and k with an x: 1080 and 1920 give "1080x1920".
        params.a("screen_size", com.mobvista.msdk.base.utils.b.j(this.a)+"x" + com.mobvista.msdk.base.utils.b.k(this.a));

        // The return value is discarded; the call only runs before the settings lookup.
        com.mobvista.msdk.b.b.a();
        com.mobvista.msdk.b.a_2 setting = com.mobvista.msdk.b.b.b(com.mobvista.msdk.base.c.a_2.c().k());
        // When setting is null, no dvi parameter is added at all.
        if (setting != null) {
            JSONObject dviJson = new JSONObject();
            try {
                // Each flag is checked only against exactly 1; any other value leaves its keys
                // out. n gates imei and mac together, o gates android_id, and G gates the location
                // keys.
                if (setting.n() == 1) {
                    dviJson.put("imei", com.mobvista.msdk.base.utils.b.b(this.a));
                    dviJson.put("mac", com.mobvista.msdk.base.utils.b.g(this.a));
                }
                if (setting.o() == 1) {
                    dviJson.put("android_id", com.mobvista.msdk.base.utils.b.c(this.a));
                }
                if(setting.G() == 1){
                    Location location = com.mobvista.msdk.base.c.a_2.c().h();
                    // With no location available, no location keys are written, even when G is 1.
                    if(location != null){
                        String lat = location.getLatitude() + "";
                        String lng = location.getLongitude() + "";
                        String gpst = location.getTime() + "";
                        String gps_accuracy = location.getAccuracy() + "";
                        String gps_type = location.getProvider();
                        dviJson.put("lat", lat);
                        dviJson.put("lng", lng);
                        dviJson.put("gpst",gpst); // GPS时间
                        dviJson.put("gps_accuracy", gps_accuracy); // GPS 精准度
                        dviJson.put("gps_type", gps_type); // GPS source
                    }
                }
                if (!TextUtils.isEmpty(dviJson.toString())) {
                    // The dvi entry is added only when a_2.a returns a non-empty string.
                    String dvi = com.mobvista.msdk.base.utils.a_2.a(dviJson.toString());
                    if(!TextUtils.isEmpty(dvi)){
                        params.a("dvi", dvi);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
