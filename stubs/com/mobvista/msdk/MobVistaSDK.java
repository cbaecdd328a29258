// Stand-in for com.mobvista.msdk.MobVistaSDK of the Mobvista SDK 8.1.42: init keeps the app id.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        com.mobvista.msdk.base.c.a_2.c().init(configuration.get("appId"), context);
    }
}
