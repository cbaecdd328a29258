/*
 * Holds one ad network entry parsed from JSON: the adapter name, its data object, and the URL
 * arrays for impressions, clicks, fills and no-fills.
 */
package org.lorrilio.adcore.ads.internal.nuts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告网络
 */
public final class AdNetwork {

	/** 适配器 */
	public final String adapter;

	/** 数据 */
	public final JSONObject data;

	/** 曝光链接地址 */
	public final JSONArray impressionUrls;

	/** 点击链接地址 */
	public final JSONArray clickUrls;

	/** 无填充链接地址 */
	public final JSONArray noFillUrls;

	/** 对应Adn的填充链接地址 */
	public final JSONArray fillUrls;

	/**
	 * Each field is read with an opt accessor, so a missing key leaves adapter as an empty string
	 * and the other fields null. Callers must null-check the arrays before iterating them.
	 */
	public AdNetwork(JSONObject jsonObject) throws JSONException {
		adapter = jsonObject.optString("adapter");
		data = jsonObject.optJSONObject("data");
		impressionUrls = jsonObject.optJSONArray("imp_urls");
		clickUrls = jsonObject.optJSONArray("clk_urls");
		noFillUrls = jsonObject.optJSONArray("nofill_urls");
		fillUrls = jsonObject.optJSONArray("fill_urls");
	}
}
