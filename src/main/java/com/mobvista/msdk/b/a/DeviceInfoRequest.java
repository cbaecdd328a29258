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
    protected final void a(l lVar) {
        // Calling super first keeps the base parameters ahead of these.
        super.a(lVar);

        lVar.a("platform", "1");
        lVar.a("os_version", Build.VERSION.RELEASE);
        lVar.a("package_name", com.mobvista.msdk.base.utils.b.l(this.a));
        lVar.a("app_version_name", com.mobvista.msdk.base.utils.b.i(this.a));
        // Appending "" turns the int into a String.
        lVar.a("app_version_code", com.mobvista.msdk.base.utils.b.h(this.a) + "");
        lVar.a("orientation", "" + com.mobvista.msdk.base.utils.b.f(this.a));
        lVar.a("model", com.mobvista.msdk.base.utils.b.c());
        lVar.a("brand", com.mobvista.msdk.base.utils.b.d());
        lVar.a("gaid", com.mobvista.msdk.base.utils.b.i());
        Context context=a;
        lVar.a("mnc", com.mobvista.msdk.base.utils.b.b());
        context=a;
        lVar.a("mcc", com.mobvista.msdk.base.utils.b.a());
        lVar.a("network_type", com.mobvista.msdk.base.utils.b.n(this.a)+ "");
        lVar.a("language", com.mobvista.msdk.base.utils.b.e(this.a));
        lVar.a("timezone", com.mobvista.msdk.base.utils.b.f());
        lVar.a("useragent",com.mobvista.msdk.base.utils.b.e());
        lVar.a("sdk_version", "MAL_8.1.42");
        lVar.a("gp_version", com.mobvista.msdk.base.utils.b.o(this.a));
        // The two values are joined with "x", so 1080 and 1920 give "1080x1920".
        lVar.a("screen_size", com.mobvista.msdk.base.utils.b.j(this.a)+"x" + com.mobvista.msdk.base.utils.b.k(this.a));

        com.mobvista.msdk.b.b.a();
        com.mobvista.msdk.b.a_2 bVar = com.mobvista.msdk.b.b.b(com.mobvista.msdk.base.c.a_2.c().k());
        // When bVar is null, no dvi parameter is added at all.
        if (bVar != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                // imei and mac go in together only when n() returns 1. android_id needs o() to
                // return 1.
                if (bVar.n() == 1) {
                    jSONObject.put("imei", com.mobvista.msdk.base.utils.b.b(this.a));
                    jSONObject.put("mac", com.mobvista.msdk.base.utils.b.g(this.a));
                }
                if (bVar.o() == 1) {
                    jSONObject.put("android_id", com.mobvista.msdk.base.utils.b.c(this.a));
                }
                if(bVar.G() == 1){
                    Location location = com.mobvista.msdk.base.c.a_2.c().h();
                    // Location fields need G() to return 1 and a non-null location. Every value is
                    // stored as a String.
                    if(location != null){
                        String lat = location.getLatitude() + "";
                        String lng = location.getLongitude() + "";
                        String gpst = location.getTime() + "";
                        String gps_accuracy = location.getAccuracy() + "";
                        String gps_type = location.getProvider();
                        jSONObject.put("lat", lat);
                        jSONObject.put("lng", lng);
                        jSONObject.put("gpst",gpst); // GPS时间
                        jSONObject.put("gps_accuracy", gps_accuracy); // GPS 精准度
                        jSONObject.put("gps_type", gps_type); // GPS source
                    }
                }
                // An empty JSONObject still serializes as "{}", so this passes and dvi is computed
                // even when no flag was set.
                if (!TextUtils.isEmpty(jSONObject.toString())) {
                    String dvi = com.mobvista.msdk.base.utils.a_2.a(jSONObject.toString());
                    // dvi is added only when the result is non-empty.
                    if(!TextUtils.isEmpty(dvi)){
                        lVar.a("dvi", dvi);
                    }
                }
            } catch (Exception e) {
                // Any exception drops dvi but keeps the parameters already added above.
                e.printStackTrace();
            }
        }
    }
}
