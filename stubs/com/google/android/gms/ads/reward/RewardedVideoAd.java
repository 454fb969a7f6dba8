// Stand-in for the ad SDK's rewarded ad (see com.google.android.gms.ads.MobileAds): it loads at
// once, and show() grants the reward and then closes; the listener hears each on the main looper.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public final class RewardedVideoAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final String adUnitId) {
		main.post(new Runnable() {
			public void run() {
				if (adUnitId == null) {
					listener.onRewardedVideoAdFailedToLoad(1);
				} else {
					loaded = true;
					listener.onRewardedVideoAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		main.post(new Runnable() {
			public void run() {
				listener.onRewarded();
				listener.onRewardedVideoAdClosed();
			}
		});
	}
}
