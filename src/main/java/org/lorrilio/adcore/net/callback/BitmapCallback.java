package org.lorrilio.adcore.net.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the reply as a Bitmap; a reply that is no image is an error.
 */
public abstract class BitmapCallback extends HttpCallback {

	public BitmapCallback(Activity activity) {
		super(activity);
	}

	@Override
	public Object parse(String url, InputStream in) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (bitmap == null) {
			throw new IOException("not an image: " + url);
		}
		return bitmap;
	}
}
