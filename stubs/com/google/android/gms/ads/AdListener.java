// Stand-in for the ad SDK's interstitial listener (see MobileAds): the calls an ad makes on the
// main looper.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
