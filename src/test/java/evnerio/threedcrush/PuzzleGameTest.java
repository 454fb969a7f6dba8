/*
 * Plays puzzle levels through GameScreen, whose get and set take a field name and whose helpers
 * step swipes, frames and the main looper. The tests cover how a level number picks its puzzle
 * type, grid colour and spin targets, and what follows when the last spin meets or misses its
 * target. They also cover how ratings are stored, the rewarded extra-spins offer, and a turn of
 * the device. Results are read from the 5-4-3 preference files, the latest alert dialog, the
 * started intents and the FirebaseAnalytics log lines.
 */
package evnerio.threedcrush;

import static org.junit.Assert.*;
import static evnerio.threedcrush.GameScreen.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleGameTest {

	@Test
	public void eachLevelEndingPicksItsPuzzleTargetAndSpins() {
		// Each row is {level, puzzleType, gridCol}; for example, level 3 is type 3 with grid
		// colour 303, and levels 8 and 18 are both type 4 with 304.
		int[][] levels = {{1, 1, 220}, {10, 1, 220}, {3, 3, 303}, {5, 2, 302}, {8, 4, 304}, {18, 4, 304}};
		for (int[] l : levels) {
			GameScreen g = new GameScreen(2, l[0], false);
			assertEquals("level " + l[0], l[1], (int) g.get("puzzleType"));
			assertEquals(l[2], (int) g.get("gridCol"));
			int spins = g.get("noTurns");
			assertTrue(spins >= 1);
			List<Float> line = g.get("targetScores");
			// targetScores holds one entry per spin plus one more, and the last entry, at index
			// spins, equals targetNo.
			assertEquals(spins + 1, line.size());
			assertEquals((int) g.get("targetNo"), line.get(spins), 0.001f);
		}
		GameScreen score = new GameScreen(2, 3, false);
		// Level 3 gives 3 spins with a target of 12.
		assertEquals(3, (int) score.get("noTurns"));
		assertEquals(12, (int) score.get("targetNo"));
		// These levels may come out as either type 1 or type 2, so only that pair is checked.
		for (int level : new int[] {2, 4, 6, 7, 9}) {
			int type = new GameScreen(2, level, false).get("puzzleType");
			assertTrue("level " + level, type == 1 || type == 2);
		}
	}

	@Test
	public void theFirstCrushDownPuzzleDropsEveryCubeItCounts() {
		// 8 colours, crush 9: the four corner piles of levels 1 to 4 are eight cubes high
		Intent nine = intent(2, 2);
		nine.putExtra(MainActivity.P_NOCOLS, 8);
		nine.putExtra(MainActivity.P_NCTD, 9);
		GameScreen g = new GameScreen(nine, false);
		assertEquals(2, (int) g.get("puzzleType")); // which level 2 picks with these settings
		// settle() lets the drop finish, after which every cube counted at the start must be on
		// the board.
		g.settle();
		assertEquals((int) g.get("initPuzzleScoreNo"), g.cubes());
	}

	/** Puts the puzzle one crushing spin from its end: the target met after it, or not. */
	private static void lastSpin(GameScreen g, boolean reachTarget) {
		g.lineUp(4);
		// With one spin left, the swipe is the last spin of the level.
		g.set("noTurns", 1);
		g.set("targetNo", reachTarget ? 36 : 0);
		g.swipeDown();
		// Steps the game until the game-over dialog flag is set, so callers can read the dialog
		// straight away.
		g.until(() -> g.is("gameOverDialogDone"));
	}

	@Test
	public void aClearedLevelIsRatedStoredAndTheNextOneStarts() {
		GameScreen g = new GameScreen(2, 5, false);
		lastSpin(g, true);
		assertTrue(g.banners.contains(12)); // on target after the spin
		assertTrue(g.banners.contains(17));
		String rating = g.get("rating");
		AlertDialog done = alert();
		assertEquals(string(R.string.congrats), shadowOf(done).getTitle().toString());
		// The message carries the rating, then the next level to play.
		assertTrue(shadowOf(done).getMessage().toString().contains(rating + "\n" + "Play level 6"));
		// The rating is stored as its number under the level key "5".
		assertEquals(g.view.ratingToInt(rating), prefs("evnerio.threedcrush.rate5-4-3").getInt("5", 0));
		SharedPreferences progress = prefs("evnerio.threedcrush.prev5-4-3");
		// Both the highest open level and the saved level move to 6.
		assertEquals(6, progress.getInt("evnerio.threedcrush.MAXLEVEL", 0));
		assertEquals(6, progress.getInt("evnerio.threedcrush.LEVEL", 0));

		// The positive button plays level 6 in the same activity instead of finishing it.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		g.until(() -> !g.is("gameOver"));
		assertEquals(6, (int) g.get("level"));
		assertFalse(g.activity.isFinishing());
	}

	@Test
	public void aWorseRatingLeavesTheStoredOneAndABetterOneReplacesIt() {
		GameScreen g = new GameScreen(2, 1, false);
		// Lower numbers are better: B (5) is stored, C+ (7) is worse and is ignored, and A- (3)
		// replaces it.
		g.view.updateRating("B", 7);
		assertEquals(5, prefs("evnerio.threedcrush.rate5-4-3").getInt("7", 0));
		g.view.updateRating("C+", 7);
		assertEquals(5, prefs("evnerio.threedcrush.rate5-4-3").getInt("7", 0));
		g.view.updateRating("A-", 7);
		assertEquals(3, prefs("evnerio.threedcrush.rate5-4-3").getInt("7", 0));
	}

	@Test
	public void outOfSpinsTenMoreFromTheRewardThenTooBadRestartsTheLevel() {
		GameScreen g = new GameScreen(2, 5, false);
		lastSpin(g, false);
		AlertDialog offer = alert();
		assertEquals(string(R.string.out_of_spins), shadowOf(offer).getTitle().toString());
		assertEquals(string(R.string.earn_10_more), shadowOf(offer).getItems()[0].toString());
		int spinsBefore = ((List<?>) g.get("targetScores")).size();
		// Item 0 shows the rewarded ad. Its show() posts onRewarded and then
		// onRewardedVideoAdClosed to the main looper, so idle() must run before the ten spins
		// appear.
		shadowOf(offer).clickOnItem(0);
		g.idle();
		g.frames(2);
		assertFalse(g.is("gameOver"));
		assertEquals(10, (int) g.get("noTurns"));
		assertTrue(g.banners.contains(9));
		// Ten more targets are added, one for each extra spin.
		assertEquals(spinsBefore + 10, ((List<?>) g.get("targetScores")).size());
		boolean logged = false;
		// The reward is logged as a line starting "video level=5".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) logged |= item.msg.startsWith("video level=5");
		assertTrue(logged);

		// the extra spins run out too: too bad, and the level starts again in a new screen
		lastSpin(g, false);
		assertTrue(g.banners.contains(18));
		AlertDialog tooBad = alert();
		assertEquals(string(R.string.too_bad), shadowOf(tooBad).getTitle().toString());
		assertEquals("Try level 5 again", shadowOf(tooBad).getMessage().toString());
		// The positive button finishes the activity and starts a fresh puzzle game at level 5,
		// with firstGame cleared.
		tooBad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		g.frames(2);
		assertTrue(g.activity.isFinishing());
		Intent again = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(5, again.getIntExtra(MainActivity.P_LEVEL, 0));
		assertEquals(2, again.getIntExtra(MainActivity.P_MODE, 0));
		assertFalse(prefs("evnerio.threedcrush.prev").getBoolean("firstGame", true));
	}

	@Test
	public void extraSpinsAreGradedFromD() {
		GameScreen g = new GameScreen(2, 5, false);
		lastSpin(g, false);
		shadowOf(alert()).clickOnItem(0);
		g.idle();
		lastSpin(g, true);
		// Clearing a level on extra spins rates it D+, which is 10 as a number.
		assertEquals("D+", g.get("rating"));
	}

	@Test
	public void withNoRewardLoadedTheOfferIsNotAvailableAndRestartOrMainMenuRemain() {
		GameScreen g = new GameScreen(2, 5, false);
		// With the reward failed, item 0 is labelled not available, and clicking it leaves the
		// game over with 0 spins.
		g.view.setRewardFailedToLoad(true);
		lastSpin(g, false);
		AlertDialog offer = alert();
		assertTrue(shadowOf(offer).getItems()[0].toString().startsWith(string(R.string.not_available)));
		shadowOf(offer).clickOnItem(0);
		g.frames(2);
		assertTrue(g.is("gameOver"));
		assertEquals(0, (int) g.get("noTurns"));

		// Item 1 still restarts level 5 in a new activity.
		shadowOf(offer).clickOnItem(1);
		assertTrue(g.activity.isFinishing());
		assertEquals(5, shadowOf(g.activity).getNextStartedActivity().getIntExtra(MainActivity.P_LEVEL, 0));

		// A fresh game is needed for item 2 because g has already finished.
		GameScreen h = new GameScreen(2, 5, false);
		lastSpin(h, false);
		shadowOf(alert()).clickOnItem(2);
		assertTrue(h.activity.isFinishing());
	}

	@Test
	public void turningTheDeviceKeepsTheGameAndLaysTheDisplayOutAgain() {
		GameScreen g = new GameScreen(2, 5, false);
		g.lineUp(4);
		g.swipeDown();
		g.settle();
		int spins = g.get("noTurns");
		// The corner position is taken in portrait before the switch to landscape.
		float corner = g.view.getCornerX();
		RuntimeEnvironment.setQualifiers("+land");
		g.controller.configurationChange();
		g.frames(2);
		assertNotEquals(corner, g.view.getCornerX(), 0.5f);
		// After the change the corner sits at 0.8 of the view width, while the spin count stays
		// the same.
		assertEquals(0.8f * g.view.getWidth(), g.view.getCornerX(), 0.5f);
		assertEquals(spins, (int) g.get("noTurns"));
		// The same view instance stays attached as the first child of the content view.
		assertSame(g.view, ((android.view.ViewGroup) g.activity.findViewById(android.R.id.content)).getChildAt(0));
	}
}
