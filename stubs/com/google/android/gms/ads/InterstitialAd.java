// Stand-in for the ad SDK's full-screen ad between games (see MobileAds): it loads at once, and
// show() closes it at once; the listener hears both on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener = new AdListener() {
	};
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		main.post(new Runnable() {
			public void run() {
				if (adUnitId == null) {
					listener.onAdFailedToLoad(1);
				} else {
					loaded = true;
					listener.onAdLoaded();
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
				listener.onAdClosed();
			}
		});
	}
}
