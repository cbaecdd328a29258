package org.lorrilio.adcore.ads.internal.nuts;

/**
 * Placeholder images, Base64 (NO_WRAP) PNGs.
 */
public final class EncodedImages {

	/** The interstitial's close icon: "Close" on a grey square, 32x32 px. */
	public static final String CLOSE_ICON = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAABOUlEQVR4XrWSwaqCUBRF96caCI0SopHfkDgIpGFT6RNUcBZ9QzRtWFmhoA7svAK57QcPHuzWQNxrcPa9R+F9GbBQAxZqwEINWKgBCzVgoQYs1ICFGrBQAxZqwEINWHwyDAOrfwI3TKfTLMsul0vbtofDwZMXlGW52+2CIFgsFkVRePKC+/0+m81cMxZEUXQ6nbqus6e9m7ETNE0zvLC4Xq+rqqrrervduhPghj8KbG821/f9OI7t3czj8bAbbzYbu67F2+32Luv73p0AN4wrms/neZ57nwXL5dIKrOZdEIZhmqb7/d5Ge6+C1Wo1mUyceT/ADfaR7eLX69VWcTwevV8rstONK3qf17Zk/4XFJEnO5/O4sRG44RuAhRqwUAMWasBCDVioAQs1YKEGLNSAhRqwUAMWasBCzROKpeLRIsZaCAAAAABJRU5ErkJggg==";

	/** The rewarded video's countdown background: a dark blue disc, 16x16 px. */
	public static final String countdownBackground = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAOklEQVR42mNgwAJENCr+Y8MMhAAujUQZRKxmrIaQqhnDEIoMIFcz3JBRA6hgwMCnA6okZapkJnKzMwDanGGArsez2wAAAABJRU5ErkJggg==";
}
