/*
 * Parses the whole reply as a JSONObject and passes it to onResponse. An error calls the
 * listener's onLoadAdFailed.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.InputStream;

import org.json.JSONObject;
import org.lorrilio.ads.LorrilioAdListener;

/**
 * The ad reply, parsed as a JSONObject. An HTTP or parse error reports onLoadAdFailed.
 */
public abstract class AdResponseCallback extends HttpCallback {

	private final LorrilioAdListener listener;

	public AdResponseCallback(LorrilioAdListener listener, Activity activity) {
		super(activity);
		this.listener = listener;
	}

	public abstract void onResponse(Object body);

	@Override
	public Object parse(String url, InputStream in) throws Exception {
		// The whole body is read first, then decoded as UTF-8. A body that is not a JSON object
		// throws and goes to onError.
		return new JSONObject(new String(readAll(in), "UTF-8"));
	}

	@Override
	public void onSuccess(Object entity) {
		onResponse(entity);
	}

	@Override
	public void onError(Exception e) {
		// With a null listener the error is dropped.
		if (listener != null)
			listener.onLoadAdFailed();
	}
}
