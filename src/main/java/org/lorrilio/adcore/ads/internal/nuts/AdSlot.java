/*
 * Parses one ad slot from JSON into its code, slot type, settings and a read-only list of
 * AdNetwork entries. Each element of the "ad_networks" array is parsed by the AdNetwork
 * constructor.
 */
package org.lorrilio.adcore.ads.internal.nuts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位
 */
public final class AdSlot {

	/** 广告位编码 */
	public final int code;

	/** 广告位类型 */
	public final int slotType;

	/** 广告网络列表 */
	public final List<AdNetwork> adNetworks;

	/** 设置 */
	public final JSONObject settings;

	/**
	 * When a key is absent, code and slotType default to 0, and settings and adNetworks stay null.
	 * An AdNetwork parse error propagates out of this constructor.
	 */
	public AdSlot(JSONObject jsonObject) throws JSONException {
		code = jsonObject.optInt("code");
		slotType = jsonObject.optInt("slot_type");
		adNetworks = parseAdNetworks(jsonObject, "ad_networks");
		settings = jsonObject.optJSONObject("settings");
	}

	/**
	 * 解析广告网络列表
	 * 
	 * @param jsonObject
	 *            数据
	 * @param fieldName
	 *            字段名
	 * @return 广告网络列表
	 * @throws JSONException
	 *             无效的JSON
	 */
	private static List<AdNetwork> parseAdNetworks(JSONObject jsonObject,
			String fieldName) throws JSONException {
		// A missing field returns null, not an empty list, so callers must check for null.
		// getJSONObject throws when an element is not an object: for [ {...}, 5 ] the second
		// element aborts the whole slot.
		JSONArray jsonArray = jsonObject.optJSONArray(fieldName);
		if (jsonArray != null) {
			final List<AdNetwork> adNetworks = new ArrayList<AdNetwork>(
					jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				adNetworks.add(new AdNetwork(jsonArray.getJSONObject(i)));
			}
			// The caller receives an unmodifiable view, so the parsed list cannot be changed after
			// construction.
			return Collections.unmodifiableList(adNetworks);
		} else {
			return null;
		}
	}
}
