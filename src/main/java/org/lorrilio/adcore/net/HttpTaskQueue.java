/*
 * Singleton queue that runs each GET on a pool thread. The reply is parsed there by the callback's
 * parse. The result or error is then posted to the main looper for onSuccess or onError.
 * sendRequest and getMainHandler only forward to fetch and getHandler.
 */
package org.lorrilio.adcore.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lorrilio.adcore.net.callback.HttpCallback;

/**
 * Runs each GET on a worker thread and hands the parsed reply (or the error) to its callback on
 * the main thread.
 */
public final class HttpTaskQueue {

	private static HttpTaskQueue instance;

	/**
	 * At most three requests run at once; further ones wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized HttpTaskQueue getInstance() {
		if (instance == null) {
			instance = new HttpTaskQueue();
		}
		return instance;
	}

	public void fetch(final String url, final HttpCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Ten seconds to connect and thirty to read; a timeout becomes an exception
					// sent to onError.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(30000);
					// Integer division keeps only 2xx. For example 204/100 is 2 and passes, while
					// 301 or 404 gives 3 or 4 and throws.
					if (connection.getResponseCode() / 100 != 2) {
						throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
					}
					try (InputStream in = connection.getInputStream()) {
						// The stream is closed once parse returns or throws.
						result = callback.parse(url, in);
					}
				} catch (final Exception e) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.onError(e);
						}
					});
					// Returning here stops onSuccess from also being posted.
					return;
				}
				final Object entity = result;
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(entity);
					}
				});
			}
		});
	}

	public void sendRequest(String url, HttpCallback callback) {
		fetch(url, callback);
	}

	/**
	 * Each call builds a new Handler on the main looper.
	 */
	public Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}

	public Handler getMainHandler() {
		return getHandler();
	}

	/** The type a "video" ad renders as: the video feed. */
	public String nextAdType() {
		return "video";
	}
}
