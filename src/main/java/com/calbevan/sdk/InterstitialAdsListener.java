package com.calbevan.sdk;

import com.mobiad.md.Interstitial;

class InterstitialAdsListener implements Interstitial.AdsListener {

	final MainActivity activity;

	InterstitialAdsListener(MainActivity a) {
		this.activity = a;
	}
}
