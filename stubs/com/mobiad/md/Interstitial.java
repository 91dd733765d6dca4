/*
 * Stand-in for the outside interstitial-ad SDK, which is an ad service and is not rebuilt.
 * It only keeps the listener it is given; it loads and shows no ads and opens no connection.
 */
package com.mobiad.md;

public class Interstitial {
	public static AdsListener listener;

	/** The listener type of the SDK; the stand-in never calls it. */
	public interface AdsListener {
	}

	public static void setAdsListener(AdsListener adsListener) {
		listener = adsListener;
	}
}
