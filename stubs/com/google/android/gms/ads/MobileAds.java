// Stand-in for the mobile ads SDK, an ad service that is not rebuilt here: it serves no ads, and
// every ad it "loads" is ready at once (see InterstitialAd and RewardedVideoAd).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
		Log.i("MobileAds", "initialized for " + applicationId);
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}
}
