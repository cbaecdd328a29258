/*
 * Reads the whole reply into a byte array on the worker thread; onSuccess receives that array as
 * its entity.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.InputStream;

/**
 * Hands over the reply's bytes.
 */
public abstract class ByteArrayCallback extends HttpCallback {

	public ByteArrayCallback(Activity activity) {
		super(activity);
	}

	@Override
	public Object parse(String url, InputStream in) throws Exception {
		return readAll(in);
	}
}
