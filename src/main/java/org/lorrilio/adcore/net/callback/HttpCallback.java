package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the HttpTaskQueue callbacks: parse runs on the worker thread, onSuccess and onError on
 * the main thread.
 */
public abstract class HttpCallback {

	protected HttpCallback(Activity activity) {
	}

	public abstract Object parse(String url, InputStream in) throws Exception;

	public abstract void onSuccess(Object entity);

	public abstract void onError(Exception e);

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
