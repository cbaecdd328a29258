package org.lorrilio.adcore.ads.internal.nuts;

/**
 * Placeholder images, Base64 (NO_WRAP) PNGs of 16x16 px.
 */
public final class EncodedImages {

	/** The interstitial's close icon: a grey disc. */
	public static final String CLOSE_ICON = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAOklEQVR42mNgwAIaGhr+Y8MMhAAujUQZRKxmrIaQqhnDEIoMIFcz3JBRA6hgwMCnA6okZapkJnKzMwBAigdP5+hI+AAAAABJRU5ErkJggg==";

	/** The rewarded video's countdown background: a dark blue disc. */
	public static final String countdownBackground = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAOklEQVR42mNgwAJENCr+Y8MMhAAujUQZRKxmrIaQqhnDEIoMIFcz3JBRA6hgwMCnA6okZapkJnKzMwDanGGArsez2wAAAABJRU5ErkJggg==";
}
