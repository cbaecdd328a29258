/*
 * parse returns null without touching the input stream, and onSuccess and onError have empty
 * bodies, so neither outcome changes any state.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.InputStream;

/**
 * Fire-and-forget tracking request: the reply is ignored.
 */
public class TrackingCallback extends HttpCallback {

	public TrackingCallback(Activity activity) {
		super(activity);
	}

	@Override
	public Object parse(String url, InputStream in) {
		return null;
	}

	@Override
	public void onSuccess(Object entity) {
	}

	@Override
	public void onError(Exception e) {
	}
}
