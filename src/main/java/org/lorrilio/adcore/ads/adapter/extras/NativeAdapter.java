/*
 * Native adapter contract: request with context, listener, tag and server params and class name,
 * read the NativeAdData list, then destroy.
 */
package org.lorrilio.adcore.ads.adapter.extras;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.ads.NativeAdData;

public interface NativeAdapter {

	void requestNativeAd(Context context, AdapterListener listener, JSONObject tagParams, Map<String, String> serverParams,
			String className);

	List<NativeAdData> getNativeAdContent();

	void onDestroy();
}
