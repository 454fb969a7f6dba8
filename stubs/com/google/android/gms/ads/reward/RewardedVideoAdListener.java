// Stand-in for the ad SDK's rewarded-ad listener (see com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewarded();

	void onRewardedVideoAdClosed();
}
