/*
 * Robolectric test that binds DorrarexService and calls it through the generated AIDL proxy, as a
 * client in another process would. It checks that each call reaches the Dorrarex singleton: the
 * action type changes after each report, and three log entries appear in its list.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import com.dorrarex.SDK.service.DorrarexService;


import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A client of another process binds DorrarexService; its calls reach the Dorrarex singleton. */
@RunWith(RobolectricTestRunner.class)
public class DorrarexServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void binderCallsReachTheDorrarexSingleton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dorrarex.sharedInstance().startWithAppID(activity, "app-1", "secret-1");
        // TestLogs.setUp runs after startWithAppID, so its temp-dir log setup and emptied list are
        // the ones in place when the binder calls arrive.
        TestLogs.setUp(activity, tmp.getRoot());

        final IBinder binder = Robolectric.buildService(DorrarexService.class).create().get().onBind(new Intent());
        // Seen from another process the binder has no local interface, so calls go through parcels.
        IBinder remote = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
                (proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args));
        // Because queryLocalInterface returns null, asInterface wraps the binder in the Stub's
        // proxy class, so every call below is marshalled through transact instead of invoked
        // directly.
        RemoteApi api = RemoteApi.Stub.asInterface(remote);

        api.adEventReport(ActionTypes.CLICK.getValue(), 1.5f);
        assertEquals(ActionTypes.CLICK.getValue(), api.getActionType());
        api.cLLogEventReport(21, Collections.singletonMap("k", "v"));
        api.notifyShareSuccess(Collections.singletonMap("to", "friend"));
        assertEquals(ActionTypes.SHARE.getValue(), api.getActionType());

        List<Map> list = Dorrarex.sharedInstance().getLogList();
        // Entries may land after the calls return, so the test polls until the third arrives: up
        // to 100 checks, 50 ms apart.
        TestLogs.await(() -> list.size() == 3);
        List<Object> types = new ArrayList<>();
        for (Map entry : list) {
            types.add(entry.get("type"));
        }
        // Sorting removes any dependence on the order in which the entries landed.
        types.sort(null);
        assertEquals(List.of(2, 4, 21), types);
    }
}
