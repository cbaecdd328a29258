/*
 * Decodes GIF bytes into the view, then starts or stops the animation when the drawable supports
 * it.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.widget.ImageView;

import java.nio.ByteBuffer;

/**
 * Shows a GIF: animated from API 28 on, its first frame before that.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public void setGifData(byte[] data) {
		try {
			// From API 28 on, ImageDecoder yields an animated drawable; any exception falls
			// through to the bitmap decode below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data))));
				return;
			}
		} catch (Exception e) {
		}
		// Reached below API 28, or after a decoder failure; it gives a still first frame.
		setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	/**
	 * A plain bitmap is not Animatable, so play does nothing for it.
	 */
	public void play() {
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).start();
		}
	}

	/**
	 * Stops the animation before clearing the drawable so it no longer runs.
	 */
	public void release() {
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).stop();
		}
		setImageDrawable(null);
	}
}
