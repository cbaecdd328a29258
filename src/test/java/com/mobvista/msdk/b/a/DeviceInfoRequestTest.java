/*
 * Robolectric test that builds DeviceInfoRequest's parameters twice. After init with an empty app
 * id, it checks the fixed, package and screen fields and finds no "dvi". After init with "app1"
 * and a known GPS fix, it expects "dvi" to equal a_2.a applied to a JSON string of device and
 * location fields.
 */
package com.mobvista.msdk.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mobvista.msdk.base.b.b.l;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mobvista stand-in builds its device-info request, whose parameters DeviceInfoRequest fills. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoRequestTest {

    @Test
    public void fillsDeviceInfoAndAddsDviOnceTheSdkIsStartedWithAnAppId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MobVistaSDKFactory.getMobVistaSDK().init(MobVistaSDKFactory.getMobVistaSDK().getMVConfigurationMap("", "key1"), app);
        l params = new DeviceInfoRequest(app).b();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals("1", params.b("platform"));
        assertEquals(app.getPackageName(), params.b("package_name"));
        assertEquals("MAL_8.1.42", params.b("sdk_version"));
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, params.b("screen_size"));
        // The orientation parameter is the configuration's int value as a string.
        assertEquals("" + app.getResources().getConfiguration().orientation, params.b("orientation"));
        assertNull("no app settings without an app id, so no dvi", params.b("dvi"));

        // Granting fine location and setting a last known GPS fix gives the second request a
        // location to put into dvi.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        MobVistaSDKFactory.getMobVistaSDK().init(MobVistaSDKFactory.getMobVistaSDK().getMVConfigurationMap("app1", "key1"), app);

        JSONObject dvi = new JSONObject();
        // The comparison is on the string passed to a_2.a, not on parsed JSON, so these keys must
        // be put in the same order and the same string forms as the request produces.
        dvi.put("imei", "");
        dvi.put("mac", com.mobvista.msdk.base.utils.b.g(app));
        dvi.put("android_id", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        dvi.put("lat", "48.5");
        dvi.put("lng", "2.25");
        // gpst and gps_accuracy come from the same Location object, turned into strings.
        dvi.put("gpst", location.getTime() + "");
        dvi.put("gps_accuracy", location.getAccuracy() + "");
        dvi.put("gps_type", "gps");
        assertEquals(com.mobvista.msdk.base.utils.a_2.a(dvi.toString()), new DeviceInfoRequest(app).b().b("dvi"));
    }
}
