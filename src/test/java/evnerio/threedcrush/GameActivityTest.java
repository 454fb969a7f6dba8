/*
 * Robolectric tests that play the game screen through GameScreen, which starts GameActivity with
 * MainActivity's extras, sends touch events and draws frames into a bitmap. Each test sets
 * preferences or the view's private fields by reflection, makes a swipe or menu tap, runs frames
 * until a field reaches the state it waits for, and then checks fields, saved preferences,
 * dialogs, created media players or drawn pixels. Most tests use mode 1 (the high-score game) at
 * level 1 with the 5-4-3 setup that GameScreen.intent builds.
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
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

	/**
	 * Game-over dialogs carry their outcome in the title, so tests compare the title text read
	 * through the Robolectric shadow.
	 */
	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	@Test
	public void highScoreGameFromTheMainScreenShowsCubesAndTwentySpins() {
		// Android may bring the game screen back on its own, before anything else opened the
		// preference files
		assertFalse(Robolectric.buildActivity(GameActivity.class, intent(1, 1)).setup().get().isFinishing());
		// Pressing the high-score button on the main screen makes MainActivity start the game, and
		// getNextStartedActivity returns that intent, so the game runs with the extras
		// MainActivity really puts rather than those from intent().
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.but_play_highscore).performClick();
		GameScreen g = new GameScreen(shadowOf(main).getNextStartedActivity(), true);
		g.frames(10);
		// The count is only a lower bound, since the starting board is not laid out by the test.
		assertTrue(g.cubes() >= 12);
		// A high-score game starts with 20 spins, the same count the restart and next-game checks
		// expect later.
		assertEquals(20, (int) g.get("noTurns"));
		// the board is drawn: the frame holds more than the background's few colours
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		// Every fourth pixel in each direction over the lower half of the frame is enough to meet
		// the board's shades while keeping the loop short.
		for (int y = g.frame.getHeight() / 2; y < g.frame.getHeight(); y += 4)
			for (int x = 0; x < g.frame.getWidth(); x += 4) colours.add(g.frame.getPixel(x, y));
		assertTrue(colours.size() > 10);
	}

	@Test
	public void theFirstGameShowsTheInformationALaterOneTheLevelsObjective() {
		// With firstGame true, the information dialog is the latest dialog shown.
		GameScreen g = new GameScreen(1, 1, true);
		Dialog info = ShadowDialog.getLatestDialog();
		TextView objective = (TextView) info.findViewById(R.id.info_obj_text2);
		assertEquals(string(R.string.obj_score) + "\n", objective.getText().toString());
		// The sound choice row stays hidden in this dialog, unlike the one opened from the menu,
		// where the sound radio buttons are used.
		assertEquals(View.GONE, info.findViewById(R.id.soundLin).getVisibility());
		// the graph has the previous and best games' lines, 21 points each
		assertEquals(21, ((List<?>) g.get("prevScores")).size());
		assertEquals(21, ((List<?>) g.get("highScores")).size());
		// the header: spins on the left, the score in the middle, the three-line menu mark on the right
		g.frames(2);
		int header = (int) g.view.getScreenHeaderY();
		// Header text is drawn with anti-aliasing, so drawn checks for a close colour, not an
		// exact pixel, inside each region.
		assertTrue(drawn(g, 0, (int) (g.view.getCornerX() * 0.3f), 0, header, Color.parseColor("#CCCCCC")));
		assertTrue(drawn(g, (int) (g.view.getWidth() * 0.38f), (int) (g.view.getWidth() * 0.6f), 0, header, Color.parseColor("#EEEEEE")));
		for (float line : new float[] {0.25f, 0.5f, 0.75f}) {
			int y = (int) (header * line);
			// A strip one pixel wide and three rows high (y - 1 to y + 1) at 90% of the width must
			// cross each of the three menu lines.
			assertTrue(drawn(g, (int) (g.view.getWidth() * 0.9f), (int) (g.view.getWidth() * 0.9f) + 1, y - 1, y + 2, Color.parseColor("#BBBBBB")));
		}

		// A later game, with firstGame false, opens the level's objective alert instead of the
		// information dialog.
		new GameScreen(2, 3, false);
		// level 3 is a score puzzle: 3 spins, one crush of 4 a spin
		assertEquals("Score 12 points in 3 spins.\n" + string(R.string.bonus_hs), shadowOf(alert()).getMessage().toString());
		new GameScreen(1, 1, false);
		assertEquals(string(R.string.play_hs) + " " + string(R.string.bonus_hs), shadowOf(alert()).getMessage().toString());
	}

	/** Whether the last frame has a pixel close to colour in columns x0..x1, rows y0..y1. */
	private static boolean drawn(GameScreen g, int x0, int x1, int y0, int y1, int colour) {
		// x1 and y1 are exclusive bounds; the test stops at the first pixel that matches.
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int p = g.frame.getPixel(x, y);
				// The sum of the channel differences must stay under 12, and alpha is ignored; for
				// #CCCCCC (204 in each channel) a pixel of (200, 204, 206) gives 4 + 0 + 2 = 6 and
				// counts as drawn.
				if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
						+ Math.abs(Color.blue(p) - Color.blue(colour)) < 12) return true;
			}
		}
		return false;
	}

	@Test
	public void swipesMoveTheCubeOneColumnUpToTheEdge() {
		GameScreen g = new GameScreen(1, 1, false);
		// The swipes begin only after the opening animation ends, because a swipe made during a
		// move is dropped, as the second swipe below shows.
		g.settle();
		CUBE cube = g.get("cube");
		int start = cube.i;
		g.swipeRight();
		g.swipeRight(); // during the first move's animation: dropped
		assertEquals(start + 1, cube.i);
		g.settle();
		// Seven steps are more than enough to reach the edge from any column of the six (0 to 5);
		// once the cube is at the edge, further swipes leave it there.
		for (int n = 0; n < 7; n++) {
			g.swipeLeft();
			g.settle();
		}
		assertEquals(0, cube.i);
		for (int n = 0; n < 7; n++) {
			g.swipeRight();
			g.settle();
		}
		assertEquals(5, cube.i);
		assertFalse(g.is("movingCubeSideWays"));
	}

	/**
	 * The three raw sounds a crushing drop plays.
	 */
	private static final int[] SOUNDS = {R.raw.shrink, R.raw.stopspin, R.raw.drop};

	private static List<ShadowMediaPlayer> recordSounds() {
		// Each raw resource's URI gets a 100 ms duration and no preparation delay, so the shadow
		// players can load and play it; the create listener then collects every player the game
		// creates afterwards.
		for (int id : SOUNDS) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://evnerio.threedcrush/" + id), new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		return players;
	}

	@Test
	public void droppingACubeOnItsColourCrushesScoresAndSpinsTheStack() {
		List<ShadowMediaPlayer> players = recordSounds();
		GameScreen g = new GameScreen(1, 1, false);
		// Four cubes of the falling cube's colour lie in columns 0 to 3, and the cube hangs over
		// column 4, so the drop makes a group of 5.
		CUBE cube = g.lineUp(5);
		int col = cube.col, row = cube.j;
		g.swipeDown();
		// The test waits for shrinking to start and then to end, so the stack is read right after
		// the crush.
		g.until(() -> g.is("shrinkCubes"));
		g.until(() -> !g.is("shrinkCubes"));
		int[][][] stack = g.get("stack");
		// No column from 0 to 4 of that row keeps the crushed colour in its bottom layer.
		for (int i = 0; i < 5; i++) assertNotEquals(col, stack[i][row][0]);
		g.settle();
		assertTrue((int) g.get("score") >= 6); // 4 cubes and 1 more counting double
		// One spin used: 20 - 1.
		assertEquals(19, (int) g.get("noTurns"));
		assertTrue(g.banners.contains(10)); // ahead of the best game's 4 after one spin
		java.util.Set<Integer> played = new java.util.HashSet<>();
		for (ShadowMediaPlayer p : players) played.add(p.getSourceResId());
		// All three sounds were played, each at least once.
		assertEquals(3, played.size());
		g.frames(10);
		// After ten more frames every player created must be in the END state, which a shadow
		// player reaches only after release().
		for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
	}

	@Test
	public void withSoundOffNoSoundIsAskedFor() {
		List<ShadowMediaPlayer> players = recordSounds();
		// The setting is stored before the game starts, so the game begins with sound off.
		prefs("evnerio.threedcrush.prev").edit().putBoolean("sound", false).commit();
		GameScreen g = new GameScreen(1, 1, false);
		g.lineUp(4);
		g.swipeDown();
		g.settle();
		assertEquals(19, (int) g.get("noTurns"));
		// With sound off no player is created at all, not just none started.
		assertTrue(players.isEmpty());
	}

	@Test
	public void aDropOntoAPileSevenHighIsRefused() {
		GameScreen g = new GameScreen(1, 1, false);
		CUBE cube = g.lineUp(1);
		int[][][] stack = g.get("stack");
		// Seven layers alternate between two colours so no same-coloured group forms; the pile is
		// seven high under the falling cube.
		for (int k = 0; k < 7; k++) stack[cube.i][cube.j][k] = k % 2 == 0 ? 200 : 220;
		g.swipeDown();
		assertFalse(g.is("somethingHappening"));
		// Layer 7 stays empty because the drop was refused, and nothing starts animating.
		assertEquals(0, stack[cube.i][cube.j][7]);
	}

	/**
	 * A deep copy: each innermost array is cloned, so later changes to the live stack do not reach
	 * the copy.
	 */
	private static int[][][] copy(int[][][] stack) {
		int[][][] c = new int[6][6][];
		for (int i = 0; i < 6; i++) for (int j = 0; j < 6; j++) c[i][j] = stack[i][j].clone();
		return c;
	}

	private static boolean rowEmpty(int[][][] stack, int j) {
		// An empty row has 0 in all 6 columns and all 10 layers.
		for (int i = 0; i < 6; i++) for (int k = 0; k < 10; k++) if (stack[i][j][k] != 0) return false;
		return true;
	}

	@Test
	public void movingUpPeelsRowsOffAndLiftingPutsThemBack() {
		GameScreen g = new GameScreen(1, 1, false);
		g.settle();
		int[][][] stack = g.get("stack");
		// Colours 20 to 100 by (i + j) % 5: neighbours along i or j differ by one in that value,
		// so no two touching cubes match and nothing shrinks while rows are peeled.
		for (int i = 0; i < 6; i++) for (int j = 0; j < 6; j++) stack[i][j][0] = 20 * (1 + (i + j) % 5);
		int[][][] before = copy(stack);
		g.touch(MotionEvent.ACTION_DOWN, 160, 400);
		// A 60-pixel move up, past the up threshold, peels row 0 first.
		g.touch(MotionEvent.ACTION_MOVE, 160, 340);
		g.frames(3);
		assertTrue(rowEmpty(stack, 0));
		assertFalse(rowEmpty(stack, 1));
		g.touch(MotionEvent.ACTION_MOVE, 160, 280);
		g.frames(3);
		assertTrue(rowEmpty(stack, 1));
		// A 60-pixel move back down while revealing puts the last peeled row, row 1, back.
		g.touch(MotionEvent.ACTION_MOVE, 160, 340);
		g.frames(3);
		assertFalse(rowEmpty(stack, 1));
		assertTrue(rowEmpty(stack, 0));
		// Lifting the finger after revealing ends the reveal instead of counting as a swipe, and
		// the whole stack must return to its earlier state.
		g.touch(MotionEvent.ACTION_UP, 160, 340);
		g.settle();
		assertFalse(g.is("reveal"));
		assertArrayEquals(before, stack);
		g.swipeLeft(); // the game goes on
		assertTrue(g.is("somethingHappening"));
	}

	private static void tapMenu(GameScreen g) {
		// A frame is drawn first so the header is laid out; a tap with no move has dx and dy of 0,
		// so the swipe branches do not apply and the tap at the top right opens the menu.
		g.frames(1);
		g.touch(MotionEvent.ACTION_DOWN, 310, 10);
		g.touch(MotionEvent.ACTION_UP, 310, 10);
	}

	@Test
	public void theMenuRestartsLeavesShowsInformationOrCancels() {
		GameScreen g = new GameScreen(1, 1, false);
		g.lineUp(4);
		g.swipeDown();
		g.settle();
		tapMenu(g);
		AlertDialog menu = alert();
		assertEquals(4, shadowOf(menu).getItems().length);
		assertEquals(string(R.string.restart), shadowOf(menu).getItems()[0].toString());
		// Item 3 closes the menu with no action.
		shadowOf(menu).clickOnItem(3);
		assertFalse(menu.isShowing());

		tapMenu(g);
		shadowOf(alert()).clickOnItem(0);
		// Restarting gives back the 20 spins and a score of 0 after the earlier drop had used one.
		assertEquals(20, (int) g.get("noTurns"));
		assertEquals(0, (int) g.get("score"));

		tapMenu(g);
		shadowOf(alert()).clickOnItem(2);
		Dialog info = ShadowDialog.getLatestDialog();
		// Sound is on by default; choosing off saves false to the shared "sound" preference at
		// once.
		assertTrue(((RadioButton) info.findViewById(R.id.soundon)).isChecked());
		((RadioButton) info.findViewById(R.id.soundoff)).performClick();
		assertFalse(prefs("evnerio.threedcrush.prev").getBoolean("sound", true));
		info.findViewById(R.id.infobutton).performClick();
		assertFalse(info.isShowing());

		tapMenu(g);
		shadowOf(alert()).clickOnItem(1);
		assertTrue(g.activity.isFinishing());
		// A new game reads the saved sound choice, so it starts with sound off.
		assertFalse(new GameScreen(1, 1, false).is("sound"));
	}

	/** Plays one crushing drop with a single spin left, which ends a high-score game. */
	private static void lastSpin(GameScreen g, int group) {
		g.lineUp(group);
		// With one spin left, the crushing drop uses the last spin and ends the high-score game.
		g.set("noTurns", 1);
		g.swipeDown();
		g.until(() -> g.is("gameOverDialogDone"));
	}

	@Test
	public void aHighScoreGameEndsWithItsScoresSavedAndANewHighScore() {
		// A stored best of 1 at key "20" gives the test a best game that the crushing score beats.
		SharedPreferences hs = prefs("evnerio.threedcrush.hs5-4-3");
		hs.edit().putInt("20", 1).commit();
		GameScreen g = new GameScreen(1, 1, false);
		lastSpin(g, 5);
		int score = g.get("score");
		assertTrue(g.banners.contains(15));
		AlertDialog over = alert();
		assertEquals(string(R.string.new_hs), title(over));
		SharedPreferences prev = prefs("evnerio.threedcrush.prev5-4-3");
		// The last game's file holds the score after each spin by spin number: 0 before the first
		// spin and the game's score after spin 1.
		assertEquals(0, prev.getInt("0", -1));
		assertEquals(score, prev.getInt("1", -1));
		assertEquals(score, hs.getInt("1", -1));

		// played once before: no advert this time, the next game starts at once
		shadowOf(over).clickOnItem(0);
		g.until(() -> !g.is("gameOver"));
		assertEquals(20, (int) g.get("noTurns"));
		// The "played" counter rises to 1 after the first finished game.
		assertEquals(1, prefs("evnerio.threedcrush.prev").getInt("played", 0));
	}

	@Test
	public void aBetterGameThanLastTimeIsSaidSoAndTheAdvertShowsOnTheSecondPlay() {
		// With "played" at 2 the advert is due, as showAd(2) is true in the rules test; the last
		// game's score of 1 at spin 1 is the one this game beats.
		prefs("evnerio.threedcrush.prev").edit().putInt("played", 2).commit();
		prefs("evnerio.threedcrush.prev5-4-3").edit().putInt("1", 1).putInt("20", 1).commit();
		GameScreen g = new GameScreen(1, 1, false);
		lastSpin(g, 4);
		assertTrue(g.banners.contains(16));
		assertEquals(string(R.string.better), title(alert()));
		shadowOf(alert()).clickOnItem(0);
		assertFalse(g.is("playNextLevelNow")); // the interstitial shows first
		// Posted work runs on the main looper, after which the test expects the next game to
		// start.
		g.idle();
		g.until(() -> !g.is("gameOver"));
		assertEquals(20, (int) g.get("noTurns"));
	}

	@Test
	public void aStackTooFullEndsTheGameAndMainMenuLeaves() {
		GameScreen g = new GameScreen(1, 1, false);
		CUBE cube = g.lineUp(1);
		int[][][] stack = g.get("stack");
		// The setup has 3 rows, so the next row wraps from 2 back to 0.
		int row = (cube.j + 1) % 3; // the next cube's row
		// Values of 20 and 60 alternate by (i + k) % 2 across all 6 columns and layers 0 to 6, so
		// no group forms and the next cube's row is left too full.
		for (int i = 0; i < 6; i++) for (int k = 0; k < 7; k++) stack[i][row][k] = 20 * (1 + (i + k) % 2 * 2);
		g.swipeDown();
		g.until(() -> g.is("gameOverDialogDone"));
		assertTrue(title(alert()).startsWith(string(R.string.too_full) + " - "));
		// Item 1 leaves for the main menu and finishes the activity.
		shadowOf(alert()).clickOnItem(1);
		assertTrue(g.activity.isFinishing());
	}
}
