package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.ads.NativeAdData;

/**
 * A native network named by the server. The class needs a public no-argument constructor.
 */
public interface NativeCostumEvent {

	void requestNativeAd(Context context, AdapterListener listener, JSONObject data, Map<String, String> extras);

	List<NativeAdData> getNativeAdContent();

	void onDestroy();
}
