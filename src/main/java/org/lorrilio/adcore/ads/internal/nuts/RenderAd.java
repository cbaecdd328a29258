package org.lorrilio.adcore.ads.internal.nuts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of a network's data.ads list. A missing key gives "" (text), 0 (number) or an empty
 * list. The JSON keys are listed in the README (org.lorrilio, the ad reply).
 */
public final class RenderAd {

	/** "html", "image" or "video" */
	public String type;

	/** "video" when the video feed plays a video, else media_url is a cover image */
	public final String creativeType;

	public final String html;

	/** an image, or a GIF when the URL contains "gif" */
	public final String imageUrl;

	/** the video (rewarded ads, video feed) or the feed's cover image */
	public final String mediaUrl;

	/** the landing page or APK; _PBMX_ _PBMY_ _PBCX_ _PBCY_ are replaced by the tap position */
	public String actionUrl;

	public final String deeplinkUrl;

	/** the page a rewarded ad opens after the video */
	public final String landingPageUrl;

	/** the rewarded video's event URL; _PBACT_ is replaced by the event name */
	public final String eventUrl;

	public final String title;

	/** 1: open action_url in the ad browser; anything else: download the APK (with a confirm dialog) */
	public final int actionType;

	public final JSONArray deeplinkTrackers, clickTrackers, displayTrackers, exposureTrackers, trackingUrls, clickUrls;

	public RenderAd(JSONObject json) throws JSONException {
		type = json.optString("type");
		creativeType = json.optString("creative_type");
		html = json.optString("html");
		imageUrl = json.optString("image_url");
		mediaUrl = json.optString("media_url");
		actionUrl = json.optString("action_url");
		deeplinkUrl = json.optString("deeplink_url");
		landingPageUrl = json.optString("landing_page_url");
		eventUrl = json.optString("event_url");
		title = json.optString("title");
		actionType = json.optInt("action_type");
		deeplinkTrackers = list(json, "deeplink_trackers");
		clickTrackers = list(json, "click_trackers");
		displayTrackers = list(json, "display_trackers");
		exposureTrackers = list(json, "exposure_trackers");
		trackingUrls = list(json, "tracking_urls");
		clickUrls = list(json, "click_urls");
	}

	private static JSONArray list(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}
}
