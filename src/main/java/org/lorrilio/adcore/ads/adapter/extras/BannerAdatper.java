/*
 * Banner adapter contract: request an ad with context, listener, tag and server params, class name
 * and extras, then get its view and destroy it.
 */
package org.lorrilio.adcore.ads.adapter.extras;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

public interface BannerAdatper {

	void requestBannerAd(Context context, AdapterListener listener, JSONObject tagParams, Map<String, String> serverParams,
			String className, JSONObject extras);

	View getBannerView();

	void onDestroy();
}
