/*
 * Drives the main menu under Robolectric. Each test writes progress and settings into shared
 * preferences, starts the activity, then clicks or touches its views. It then checks the shown
 * text, images, started intents, dialogs and log lines. Progress keys carry the 5-4-3 suffix,
 * which matches the 5 colours, crush 4 and 3 rows that the high-score intent carries. Dialog
 * checks read the latest dialog Robolectric recorded, so they depend on the click just before
 * them.
 */
package evnerio.threedcrush;

import static org.junit.Assert.*;
import static evnerio.threedcrush.GameScreen.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Progress for the 5-4-3 setup: the highest open level, a rating per level, the high score. */
	private static void progress(int maxLevel, int highScore, int... levelRatings) {
		prefs("evnerio.threedcrush.prev5-4-3").edit().putInt("evnerio.threedcrush.MAXLEVEL", maxLevel).commit();
		// The high score is kept under key "20" in a file of its own.
		prefs("evnerio.threedcrush.hs5-4-3").edit().putInt("20", highScore).commit();
		SharedPreferences.Editor rate = prefs("evnerio.threedcrush.rate5-4-3").edit();
		// Ratings arrive as level, rating pairs keyed by the level number as text. The loop runs
		// only while a pair is whole, so a trailing odd value is dropped: progress(4, 0, 4, 1, 3)
		// stores only rating 1 for level 4.
		for (int i = 0; i + 1 < levelRatings.length; i += 2) rate.putInt(Integer.toString(levelRatings[i]), levelRatings[i + 1]);
		rate.commit();
	}

	private static void settings(int nocols, int nctd, boolean uk) {
		prefs("evnerio.threedcrush.prev").edit().putInt("evnerio.threedcrush.NOCOLS", nocols)
				.putInt("evnerio.threedcrush.NCTD", nctd).putBoolean("ukIsSet", true)
				.putBoolean("evnerio.threedcrush.UK", uk).commit();
	}

	private static MainActivity start() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are filled in when the test reads them.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int image(View root, int id) {
		// getCreatedFromResId is the resource id the shadow recorded for the drawable, so images
		// compare against R.drawable ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	private static String message() {
		// Returns null when no alert dialog has been recorded.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void opensWithTheStoredLevelsClearedAndHighScore() {
		// 4 cleared is the highest open level 5 less one, and 345 is read back from key "20".
		progress(5, 345, 1, 2);
		MainActivity main = start();
		View root = main.getWindow().getDecorView();
		assertEquals("4", text(root, R.id.levs));
		assertEquals("345", text(root, R.id.thehighscore));
	}

	@Test
	public void shareImageAndDifficultyFollowTheStoredProgress() {
		// Level 4, one below the highest open level, holds the rating here. Rating 1 (A+) shows
		// sharea, 8 (C) shows sharec and 14 (E) shows sharee, which is the letter of the rating at
		// three ratings to a letter.
		progress(5, 0, 4, 1);
		View root = start().getWindow().getDecorView();
		assertEquals(R.drawable.sharea, image(root, R.id.but_share));
		// The difficulty label is padded with one space on each side.
		assertEquals(" " + RuntimeEnvironment.getApplication().getString(R.string.diff4) + " ", text(root, R.id.diff2));
		assertEquals(Color.rgb(255, 255, 0), ((TextView) root.findViewById(R.id.diff1)).getCurrentTextColor());

		progress(5, 0, 4, 8);
		assertEquals(R.drawable.sharec, image(start().getWindow().getDecorView(), R.id.but_share));
		progress(5, 0, 4, 14);
		assertEquals(R.drawable.sharee, image(start().getWindow().getDecorView(), R.id.but_share));
	}

	@Test
	public void highScoreButtonSavesTheSettingsAndStartsTheGameWithEveryExtra() {
		settings(5, 4, true);
		// Highest open level 3 with no ratings; the saved LEVEL 2 lies below it, so it is played
		// as stored.
		progress(3, 0);
		prefs("evnerio.threedcrush.prev5-4-3").edit().putInt("evnerio.threedcrush.LEVEL", 2).commit();
		MainActivity main = start();
		// This button sends mode 1; the puzzle button sends mode 2.
		main.findViewById(R.id.but_play_highscore).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(MainActivity.P_MODE, 0));
		assertEquals(5, intent.getIntExtra(MainActivity.P_NOCOLS, 0));
		assertEquals(4, intent.getIntExtra(MainActivity.P_NCTD, 0));
		assertEquals(3, intent.getIntExtra(MainActivity.P_NOROWS, 0));
		assertEquals(14, intent.getIntExtra(MainActivity.P_SZ, 0));
		assertEquals(2, intent.getIntExtra(MainActivity.P_LEVEL, 0));
		assertFalse(intent.getBooleanExtra(MainActivity.P_DELUXE, true));
		SharedPreferences prev = prefs("evnerio.threedcrush.prev");
		// The press also writes the settings back to the prev file, with playing set to 2 and
		// firstGame set.
		assertEquals(2, prev.getInt("playing", 0));
		assertTrue(prev.getBoolean("firstGame", false));
		assertEquals(5, prev.getInt("evnerio.threedcrush.NOCOLS", 0));
		assertTrue(prev.getBoolean("evnerio.threedcrush.UK", false));
	}

	@Test
	public void puzzleButtonPicksALevelWithItsRatingsAndPlaysIt() {
		// Level 4 is rated 1 (A+), level 3 is rated 5 (B) and level 1 is rated 7 (C+); level 2 has
		// no rating.
		progress(4, 0, 4, 1, 3, 5, 1, 7);
		// a saved level above the highest open one is pulled back to it
		prefs("evnerio.threedcrush.prev5-4-3").edit().putInt("evnerio.threedcrush.LEVEL", 9).commit();
		MainActivity main = start();
		main.findViewById(R.id.but_play_puzzle).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		View root = root(picker);
		NumberPicker np = (NumberPicker) root.findViewById(R.id.numberPicker1);
		assertEquals(1, np.getMinValue());
		assertEquals(4, np.getMaxValue());
		// The range runs from 1 to the highest open level 4, and the saved 9 is clamped to 4. The
		// three rating views then show levels 4, 3 and the wrapped 1.
		assertEquals(4, np.getValue());
		assertEquals("A+", text(root, R.id.rating));
		assertEquals("B", text(root, R.id.ratingpre));
		assertEquals("C+", text(root, R.id.ratingpost)); // the last level wraps round to level 1
		// An A+ rating shows the sunglasses face.
		assertEquals(R.drawable.smilingfacewithsunglasses_1f60e, image(root, R.id.smiley));

		np.setValue(2);
		// NumberPicker.setValue does not call the change listener, so the test calls it itself
		// with old value 4 and new value 2, as a scroll would.
		shadowOf(np).getOnValueChangeListener().onValueChange(np, 4, 2);
		assertEquals("?", text(root, R.id.rating));
		assertEquals("C+", text(root, R.id.ratingpre));
		assertEquals("B", text(root, R.id.ratingpost));
		// An unrated level shows the face without a mouth, and its neighbours are now levels 1 and
		// 3.
		assertEquals(R.drawable.facewithoutmouth_1f636, image(root, R.id.smiley));

		// button1 closes the picker and starts mode 2 at the picked level 2, not at the saved
		// level.
		root.findViewById(R.id.button1).performClick();
		assertFalse(picker.isShowing());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra(MainActivity.P_MODE, 0));
		assertEquals(2, intent.getIntExtra(MainActivity.P_LEVEL, 0));
	}

	@Test
	public void pickerWithoutProgressOffersLevelsOneAndTwoWithoutWrapping() {
		// Nothing is open yet (0), yet the picker still offers levels 1 and 2; level 2 is rated 3
		// (A-).
		progress(0, 0, 2, 3);
		MainActivity main = start();
		main.findViewById(R.id.but_play_puzzle).performClick();
		View root = root(ShadowDialog.getLatestDialog());
		assertEquals(2, ((NumberPicker) root.findViewById(R.id.numberPicker1)).getMaxValue());
		// The picker opens on unrated level 1. Nothing shows before level 1, unlike the wrap from
		// the last level forward to level 1.
		assertEquals("?", text(root, R.id.rating));
		assertEquals("", text(root, R.id.ratingpre));
		assertEquals("A-", text(root, R.id.ratingpost));
	}

	@Test
	public void deluxeIconTextAndSettingsButtonsResetTheSettingsAndShowTheDeluxeFeatures() {
		// Seven colours and crush 3 are outside the defaults, and they show as stored until a
		// click checks them.
		settings(7, 3, true);
		MainActivity main = start();
		View root = main.getWindow().getDecorView();
		assertEquals("7", text(root, R.id.num_cols));
		// The deluxe icon puts back the defaults 5 and 4 and explains in an alert written in the
		// stored UK spelling.
		main.findViewById(R.id.icon_deluxe).performClick();
		assertEquals("5", text(root, R.id.num_cols));
		assertEquals("4", text(root, R.id.crush_num));
		assertTrue(message().contains(main.getString(R.string.any_cols_uk)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button click posted before the dialog is
		// checked as closed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		settings(7, 3, false);
		main = start();
		root = main.getWindow().getDecorView();
		// With the US spelling stored, the deluxe text does the same and shows the US message.
		main.findViewById(R.id.delux_text).performClick();
		assertTrue(message().contains(main.getString(R.string.any_cols_us)));
		assertEquals("5", text(root, R.id.num_cols));

		// the +/- buttons go through the same check; reset only puts the defaults back
		for (int row : new int[] {R.id.lin_number_cols, R.id.lin_crush_number, R.id.lin_default}) {
			android.view.ViewGroup group = (android.view.ViewGroup) main.findViewById(row);
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!(group.getChildAt(i) instanceof android.widget.Button)) continue;
				// Clearing the recorded dialogs before each click means a non-null latest dialog
				// was opened by this click.
				ShadowAlertDialog.reset();
				group.getChildAt(i).performClick();
				assertEquals("5", text(root, R.id.num_cols));
				assertEquals("4", text(root, R.id.crush_num));
				// A one-character label marks a + or − button, and only those must open the alert;
				// the reset button has a longer label and must not.
				boolean plusMinus = ((android.widget.Button) group.getChildAt(i)).getText().length() == 1;
				assertEquals(plusMinus, ShadowAlertDialog.getLatestAlertDialog() != null);
			}
		}
		// None of these clicks turns the static deluxe flag on.
		assertFalse(MainActivity.deluxe);
	}

	@Test
	public void installDeluxeOpensTheStoreForTheDevice() {
		// Build.MODEL is swapped through reflection, and this model name gets a store link with
		// the amzn scheme.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "KFTT");
		MainActivity main = start();
		main.findViewById(R.id.install).performClick();
		assertEquals("amzn", shadowOf(main).getNextStartedActivity().getData().getScheme());

		// Any other model, with no Play Store package installed, gets the web link.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel");
		main = start();
		main.findViewById(R.id.install).performClick();
		assertEquals("http://play.google.com/store/apps/details?id=evnerio.threedcrushdeluxe",
				shadowOf(main).getNextStartedActivity().getDataString());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Once the shadow package manager knows com.android.vending, the link switches to the
		// market: scheme.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		main = start();
		main.findViewById(R.id.install).performClick();
		assertEquals("market://details?id=evnerio.threedcrushdeluxe", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void websiteImageOpensTheWebsite() {
		MainActivity main = start();
		main.findViewById(R.id.drhoweycom).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.threedcrush.example", intent.getDataString());
	}

	@Test
	public void shareLogsTheEventAndOffersTheBoast() {
		progress(5, 345, 1, 2);
		settings(5, 4, true);
		MainActivity main = start();
		main.findViewById(R.id.but_share).performClick();

		boolean logged = false;
		// logEvent logs one line per event under this tag, the name followed by key=value pairs.
		// The |= keeps the flag set once any line matches.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			logged |= item.msg.contains("share") && item.msg.contains("high_score=345") && item.msg.contains("cleared=4");
		}
		assertTrue(logged);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT. Its text carries the cleared count,
		// the high score, colours and crush in UK spelling, and the store link. boast also serves
		// as the assert message, so a failure prints it.
		String boast = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(boast, boast.contains(main.getString(R.string.levels_cleared) + " = 4"));
		assertTrue(boast, boast.contains(main.getString(R.string.high_score) + " = 345"));
		assertTrue(boast, boast.contains("5 colours"));
		assertTrue(boast, boast.contains("crush 4"));
		assertTrue(boast, boast.contains("play.google.com/store/apps/details?id=evnerio.threedcrush"));
	}

	private static void tap(View v, long at) {
		// Both events share downTime at, with the up 50 ms later at (5, 5) in view coordinates, so
		// together they make one tap.
		MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0);
		MotionEvent up = MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 5, 5, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	@Test
	public void doubleTapOnTheColoursLabelTogglesTheSpelling() {
		settings(5, 4, true);
		MainActivity main = start();
		View label = main.findViewById(R.id.number_cols);
		assertEquals(main.getString(R.string.num_cols), text(label, R.id.number_cols));
		long t = android.os.SystemClock.uptimeMillis();
		// A single tap, even after the looper has run, leaves the label as it is.
		tap(label, t);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.num_cols), text(label, R.id.number_cols));
		// A second tap 150 ms after the first counts as a double tap: it switches to the US label
		// and stores UK as false.
		tap(label, t + 150);
		assertEquals(main.getString(R.string.num_cols_us), text(label, R.id.number_cols));
		assertFalse(prefs("evnerio.threedcrush.prev").getBoolean("evnerio.threedcrush.UK", true));
	}

	@Test
	public void comingBackFromAGameShowsTheNewFigures() {
		// Keeping the controller lets the same activity be paused and resumed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View root = controller.get().getWindow().getDecorView();
		assertEquals("0", text(root, R.id.levs));
		progress(3, 120, 1, 4);
		// On resume the activity reads the progress again: highest open level 3 gives 2 cleared,
		// and the high score is 120.
		controller.pause().resume();
		assertEquals("2", text(root, R.id.levs));
		assertEquals("120", text(root, R.id.thehighscore));
	}

	@Test
	public void ratingsReadAsLettersThreeStepsALetter() {
		MainActivity main = start();
		// 0 is unrated. From 1 on, each letter takes three values (+, plain, −), so 4 to 6 are B+,
		// B and B-, and 78 = 26 × 3 is Z-.
		String[] expected = {"?", "A+", "A", "A-", "B+", "B", "B-", "Z-"};
		int[] ratings = {0, 1, 2, 3, 4, 5, 6, 78};
		for (int i = 0; i < ratings.length; i++) assertEquals(expected[i], main.intToRating(ratings[i]));
		// Past 78 the letter stays Z: 79 reads Z+ and 200 reads Z.
		assertEquals("Z+", main.intToRating(79));
		assertEquals("Z", main.intToRating(200));
	}

	@Test
	public void difficultyRisesWithColoursAndCrushNumber() {
		// Two colours with crush 2 is the easiest setting: the label is diff1 and diff3 is
		// coloured green.
		settings(2, 2, true);
		View root = start().getWindow().getDecorView();
		assertEquals(Color.rgb(0, 255, 0), ((TextView) root.findViewById(R.id.diff3)).getCurrentTextColor());
		assertEquals(" " + RuntimeEnvironment.getApplication().getString(R.string.diff1) + " ", text(root, R.id.diff2));

		// Nine colours with crush 9 is the hardest: the label is diff11 and diff1 is coloured red.
		settings(9, 9, true);
		root = start().getWindow().getDecorView();
		assertEquals(Color.rgb(255, 0, 0), ((TextView) root.findViewById(R.id.diff1)).getCurrentTextColor());
		assertEquals(" " + RuntimeEnvironment.getApplication().getString(R.string.diff11) + " ", text(root, R.id.diff2));

		settings(6, 5, true); // 4*6 + 12 = 36
		root = start().getWindow().getDecorView();
		assertEquals(" " + RuntimeEnvironment.getApplication().getString(R.string.diff7) + " ", text(root, R.id.diff2));
		// Between the two ends, green falls as difficulty rises: 255f × 11 / 65 = 43.15, which
		// casts to 43, giving rgb(255, 212, 0).
		assertEquals(Color.rgb(255, 255 - (int) (255f * 11 / 65), 0), ((TextView) root.findViewById(R.id.diff1)).getCurrentTextColor());
	}

	@Test
	public void levelsClearedCountARatedFirstLevelAndEachLevelBeyondTwo() {
		// Levels 1 and 2 are open from the start, so a highest open level of 2 counts 0 until
		// level 1 has a rating, and then 1. Above 2 the count is the highest open level less one,
		// so 7 gives 6.
		progress(2, 0);
		assertEquals("0", text(start().getWindow().getDecorView(), R.id.levs));
		progress(2, 0, 1, 3);
		assertEquals("1", text(start().getWindow().getDecorView(), R.id.levs));
		progress(7, 0);
		assertEquals("6", text(start().getWindow().getDecorView(), R.id.levs));
	}

	@Test
	public void onlyTheDefaultSettingsMayPlay() {
		// Six colours is not a default, so the press shows an alert and starts no game.
		settings(6, 4, true);
		MainActivity main = start();
		main.findViewById(R.id.but_play_highscore).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// the check put the defaults back, so the next press plays
		main.findViewById(R.id.but_play_highscore).performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(MainActivity.P_MODE, 0));
		// With the defaults back in place, checkSettings(false) returns false.
		assertFalse(main.checkSettings(false));
	}
}
