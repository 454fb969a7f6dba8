package evnerio.threedcrush;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * The game screen: a GameView set up from MainActivity's extras, driven by swipes, with an
 * interstitial ad between games and a rewarded ad for 10 more spins.
 */
public class GameActivity extends Activity {

	// The game screen on top, whose ads the static calls from GameView show.
	private static GameActivity current;

	private GameView gameView;
	private InterstitialAd interstitialAd;
	private RewardedVideoAd rewardedVideoAd;
	private boolean rewarded;

	private float downX, downY, lastY;
	private boolean revealing;
	private int minDistanceUp, minDistanceDown, minDistanceX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		SharedPreferences sharedPref = getSharedPreferences("evnerio.threedcrush.prev", MODE_PRIVATE);
		// Swipe thresholds: a move shorter than these, in pixels, is not a swipe.
		float density = getResources().getDisplayMetrics().density;
		minDistanceUp = sharedPref.getInt(MainActivity.P_MIN_DISTANCE_UP, (int) (30 * density));
		minDistanceDown = sharedPref.getInt(MainActivity.P_MIN_DISTANCE_DOWN, (int) (30 * density));
		minDistanceX = sharedPref.getInt(MainActivity.P_MIN_DISTANCE_X, (int) (30 * density));

		current = this;
		gameView = new GameView(this);
		setContentView(gameView);
		gameView.setParameters(intent.getIntExtra(MainActivity.P_NOCOLS, 5),
				intent.getIntExtra(MainActivity.P_NCTD, 4),
				intent.getIntExtra(MainActivity.P_NOROWS, 3),
				intent.getIntExtra(MainActivity.P_SZ, 14),
				intent.getIntExtra(MainActivity.P_MODE, 1),
				intent.getIntExtra(MainActivity.P_LEVEL, 1),
				intent.getBooleanExtra(MainActivity.P_DELUXE, false),
				sharedPref.getBoolean("firstGame", true));
		// The constructor ran setupGame with default fields; now it runs with the parameters.
		gameView.setupGame();
		gameView.startGame();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				gameView.setInterSitAdFailed(false);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				gameView.setInterSitAdFailed(true);
			}

			@Override
			public void onAdClosed() {
				gameView.setPlayNextLevelNow();
				interstitialAd.loadAd();
			}
		});
		interstitialAd.loadAd();

		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			public void onRewardedVideoAdLoaded() {
				gameView.setRewardFailedToLoad(false);
			}

			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				gameView.setRewardFailedToLoad(true);
			}

			public void onRewarded() {
				rewarded = true;
				gameView.setPlay10MoreSpinsNow();
			}

			public void onRewardedVideoAdClosed() {
				if (!rewarded) gameView.setRewardFailed();
			}
		});
		rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				lastY = y;
				revealing = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Each step up while pressed peels one more row; a step back down puts one back.
				if (lastY - y > minDistanceUp) {
					gameView.revealStack(true);
					revealing = true;
					lastY = y;
				} else if (revealing && y - lastY > minDistanceDown) {
					gameView.revealStack(false);
					lastY = y;
				}
				return true;
			case MotionEvent.ACTION_UP:
				float dx = x - downX;
				float dy = y - downY;
				if (revealing) {
					gameView.setRevealUpFalse();
				} else if (Math.abs(dx) > minDistanceX && Math.abs(dx) > Math.abs(dy)) {
					gameView.doDraw(x, y, dx > 0);
				} else if (dy > minDistanceDown) {
					gameView.moveOneCubeDown();
				} else if (downX > gameView.getCornerX() && downY < gameView.getScreenHeaderY()) {
					gameView.menuDialog();
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		gameView.setIsDisplaySet(false);
	}

	/**
	 * Starts the game screen again with the same settings at the given level, without the
	 * first-game information dialog.
	 */
	public void restartActivity(int level) {
		getSharedPreferences("evnerio.threedcrush.prev", MODE_PRIVATE).edit().putBoolean("firstGame", false).commit();
		Intent intent = new Intent(getIntent());
		intent.putExtra(MainActivity.P_LEVEL, level);
		finish();
		startActivity(intent);
	}

	public static void showAdBetween() {
		if (current.interstitialAd.isLoaded()) {
			current.interstitialAd.show();
		} else {
			current.gameView.setPlayNextLevelNow();
		}
	}

	/**
	 * Shows the rewarded ad if one is loaded, and says whether it did.
	 */
	public static boolean showRewardAd() {
		if (!current.rewardedVideoAd.isLoaded()) return false;
		current.rewarded = false;
		current.rewardedVideoAd.show();
		return true;
	}
}
