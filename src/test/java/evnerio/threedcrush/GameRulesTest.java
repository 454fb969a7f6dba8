/*
 * Tests that call GameView's rule methods directly on a started game, after setting the private
 * fields those methods read by reflection: which groups are marked to shrink, how many new cubes
 * follow, how cascades score, how ratings and target lines are built, when a game ends, when
 * adverts show and what range random numbers cover. Each case sets the inputs, calls the method,
 * then reads back the fields it wrote.
 */
package evnerio.threedcrush;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {

	private static void clear(int[][][] stack) {
		// A 0 marks an empty cell, as the cube count in GameScreen also takes it.
		for (int[][] a : stack) for (int[] b : a) Arrays.fill(b, 0);
	}

	@Test
	public void aConnectedGroupOfTheCrushNumberOrMoreShrinks() {
		GameScreen g = new GameScreen(1, 1, false);
		// The opening animation ends before the stack is edited, so the test's layout is not
		// overwritten.
		g.settle();
		int[][][] stack = g.get("stack");
		clear(stack);
		stack[0][0][0] = stack[0][0][1] = stack[1][0][0] = 20; // 3 joined: too few
		stack[3][0][0] = stack[3][1][0] = stack[3][2][0] = stack[3][2][1] = 40; // 4 joined across rows and up
		stack[5][5][0] = stack[4][4][0] = stack[3][3][0] = stack[2][4][0] = 60; // 4 touching only at corners
		// noCol is reset so its value after the call comes from this marking alone.
		g.set("noCol", 0);
		g.view.markCubesToShrink();
		boolean[][][] marked = g.get("cubesToShrink");
		assertTrue(marked[3][0][0] && marked[3][1][0] && marked[3][2][0] && marked[3][2][1]);
		assertFalse(marked[0][0][0] || marked[0][0][1] || marked[1][0][0]);
		assertFalse(marked[5][5][0] || marked[4][4][0] || marked[3][3][0] || marked[2][4][0]);
		// Only the four joined faces count; the group of three and the corner-touching four add
		// nothing.
		assertEquals(4, (int) g.get("totalShrinkCount"));
		assertEquals(4, (int) g.get("noCol")); // high score: as many new cubes as crushed

		stack[0][1][0] = 20; // joins the first group: now 4 more
		g.set("noCol", 0);
		g.view.markCubesToShrink();
		// 8 is the group across rows plus the first group, which now also has 4.
		assertEquals(8, (int) g.get("totalShrinkCount"));
	}

	@Test
	public void newCubesAfterACrushDependOnThePuzzle() {
		int[][] cases = {{1, 3}, {2, 1}, {3, 5}}; // white: half rounded up; disappearing: by setup; score: all
		for (int[] c : cases) {
			// Mode 2 is a puzzle game; puzzleType is overridden so that one level tries three
			// puzzle kinds.
			GameScreen g = new GameScreen(2, 1, false);
			g.settle();
			g.set("puzzleType", c[0]);
			int[][][] stack = g.get("stack");
			clear(stack);
			for (int i = 0; i < 5; i++) stack[i][2][0] = 40;
			g.set("noCol", 0);
			g.view.markCubesToShrink();
			// With 5 crushed cubes: half rounded up gives 3, and a score puzzle gives all 5.
			assertEquals("type " + c[0], c[1], (int) g.get("noCol"));
		}
	}

	@Test
	public void aGridSquareCubeUnderThePuzzleAlwaysShrinks() {
		GameScreen g = new GameScreen(2, 8, false);
		g.settle();
		int[][][] stack = g.get("stack");
		clear(stack);
		// A cube of the grid colour on the bottom layer is marked even alone, far below any crush
		// number.
		stack[2][2][0] = g.get("gridCol");
		stack[2][2][1] = g.get("gridCol"); // only the bottom layer counts
		g.view.markCubesToShrink();
		boolean[][][] marked = g.get("cubesToShrink");
		assertTrue(marked[2][2][0]);
		assertFalse(marked[2][2][1]);
		// check counts the grid-square cubes found, here 1.
		assertEquals(1, (int) g.get("check"));
	}

	@Test
	public void eachCascadeDoublesTheScoreAndExtraCubesCountDouble() {
		GameScreen g = new GameScreen(1, 1, false);
		g.settle();
		g.set("canScore", true);
		g.set("score", 0);
		g.set("cas", 0);
		g.set("totalShrinkCount", 4);
		g.view.updateScore();
		// The first crush, at cascade 0, scores its 4 cubes.
		assertEquals(4, (int) g.get("score"));
		g.set("totalShrinkCount", 6);
		g.view.updateScore();
		// The second: (4 + 2 × 2) × 2 = 16, the 2 extra cubes counting double and the cascade
		// doubling; the third gives 4 × 4 = 16.
		assertEquals(4 + 16, (int) g.get("score"));
		g.set("totalShrinkCount", 4);
		g.view.updateScore();
		assertEquals(4 + 16 + 16, (int) g.get("score"));

		g.set("canScore", false); // cubes still settling: nothing counts
		g.view.updateScore();
		assertEquals(36, (int) g.get("score"));
	}

	@Test
	public void aCascadeInAPuzzleGivesABonusSpin() {
		GameScreen g = new GameScreen(2, 5, false);
		g.settle();
		int spins = g.get("noTurns");
		g.set("canScore", true);
		g.set("totalShrinkCount", 4);
		g.set("check", 0);
		g.set("cas", 0);
		g.view.updateScore();
		// The first crush earns no spin; the second call, a cascade, adds one spin and banner 14.
		assertEquals(spins, (int) g.get("noTurns"));
		g.view.updateScore();
		assertEquals(spins + 1, (int) g.get("noTurns"));
		assertTrue(g.banners.contains(14));
	}

	@Test
	public void ratingsAreLettersThreeStepsALetter() {
		GameView v = new GameScreen(1, 1, false).view;
		// 78 ratings are 26 letters with three steps each, so every number from 1 to 78
		// round-trips.
		for (int r = 1; r <= 78; r++) assertEquals(r, v.ratingToInt(v.intToRating(r)));
		assertEquals(0, v.ratingToInt(""));
		assertEquals("?", v.intToRating(0));
		assertEquals(1, v.ratingToInt("A+"));
		// A+ is 1, A 2, A- 3, B+ 4, B 5, so C- comes to 9; 83, past 78, still gives Z.
		assertEquals(5, v.ratingToInt("B"));
		assertEquals(9, v.ratingToInt("C-"));
		assertEquals("Z", v.intToRating(83));
	}

	/**
	 * Fills used + 1 points (spin 0 through spin used) with a target of 10 and a value of 20 or 5.
	 * Types 3 and 4 aim above their target (score, squares uncovered) and the others below it, so
	 * which value counts as on target flips with the type.
	 */
	private static String rate(GameScreen g, int type, int init, int extended, int used, boolean onTarget) {
		g.set("puzzleType", type);
		g.set("initNoTurns", init);
		g.set("extendedNoTurns", extended);
		List<Float> targets = g.get("targetScores");
		List<Integer> scores = g.get("currentScores");
		targets.clear();
		scores.clear();
		for (int t = 0; t <= used; t++) {
			targets.add(10f);
			scores.add(onTarget == (type == 3 || type == 4) ? 20 : 5);
		}
		g.view.setRating();
		return g.get("rating");
	}

	@Test
	public void theRatingFollowsSpinsUsedAndTimeOnTarget() {
		GameScreen g = new GameScreen(2, 5, false);
		assertEquals("A+", rate(g, 2, 10, 0, 6, true));
		assertEquals("B+", rate(g, 2, 10, 0, 8, true));
		assertEquals("C-", rate(g, 2, 10, 0, 10, false));
		assertEquals("A-", rate(g, 3, 10, 0, 6, false));
		assertEquals("A+", rate(g, 3, 10, 0, 6, true));
		assertEquals("A+", rate(g, 4, 30, 0, 24, true)); // over 20 spins: 6 to spare for an A
		assertEquals("B+", rate(g, 4, 30, 0, 27, true));
		assertEquals("C+", rate(g, 4, 30, 0, 28, true));
		// with 10 extra spins: D from the first, a letter each 5 more
		assertEquals("D+", rate(g, 2, 10, 10, 11, true));
		assertEquals("D-", rate(g, 2, 10, 10, 15, true));
		assertEquals("E+", rate(g, 2, 10, 10, 16, true));
		assertEquals("Z", rate(g, 2, 1, 10, 200, true));
	}

	@Test
	public void theTargetLineRunsEvenlyToTheTargetAndOnOverExtraSpins() {
		GameScreen g = new GameScreen(2, 5, false);
		g.set("extendedNoTurns", 0);
		g.set("initNoTurns", 4);
		// From 30 to 10 over 4 spins: a step of (10 - 30) / 4 = -5, giving 5 points.
		g.view.updatePuzzleTargetScores(30, 10);
		assertEquals(Arrays.asList(30f, 25f, 20f, 15f, 10f), g.get("targetScores"));
		g.set("initNoTurns", 3);
		g.view.updatePuzzleTargetScores(-10, 20);
		// From -10 to 20 over 3 spins the step is 10; values below 0 are raised to 0, so -10, 0,
		// 10, 20 become 0, 0, 10, 20.
		assertEquals(Arrays.asList(0f, 0f, 10f, 20f), g.get("targetScores"));

		g.set("initNoTurns", 4);
		g.view.updatePuzzleTargetScores(30, 10);
		List<Integer> scores = g.get("currentScores");
		scores.clear();
		scores.addAll(Arrays.asList(30, 28, 24, 20, 20));
		g.set("endNoSpins", 5);
		g.set("extendedNoTurns", 10);
		g.view.updateTargetScores10Spins(10);
		List<Float> line = g.get("targetScores");
		assertEquals(15, line.size());
		assertEquals(Arrays.asList(30f, 25f, 20f, 15f, 10f), line.subList(0, 5));
		// The 10 extra spins run from the last score, 20, down to the target, 10, one per spin,
		// for 5 + 10 = 15 points.
		for (int n = 1; n <= 10; n++) assertEquals(20f - n, line.get(4 + n), 0.001f);
	}

	private static boolean over(GameScreen g, int type, int current, int target, int score, int cubes, int spins, int extended) {
		// The three flags are cleared first so each case starts from a game still running.
		g.set("gameOver", false);
		g.set("levelComplete", false);
		g.set("continueQuestion", false);
		g.set("puzzleType", type);
		g.set("currentNo", current);
		g.set("targetNo", target);
		g.set("score", score);
		g.set("noPuzzleCubes", cubes);
		g.set("noTurns", spins);
		g.set("extendedNoTurns", extended);
		g.view.checkIfGameOver();
		return g.is("gameOver");
	}

	@Test
	public void eachPuzzleIsDoneAtItsOwnTargetAndOverWhenTheSpinsRunOut() {
		GameScreen g = new GameScreen(2, 5, false);
		assertTrue(over(g, 2, 15, 15, 0, 9, 5, 0) && g.is("levelComplete")); // few enough cubes left
		assertFalse(over(g, 2, 16, 15, 0, 9, 5, 0));
		assertTrue(over(g, 4, 20, 20, 0, 9, 5, 0) && g.is("levelComplete")); // enough squares uncovered
		assertFalse(over(g, 4, 19, 20, 0, 9, 5, 0));
		assertTrue(over(g, 1, 0, 0, 0, 0, 5, 0) && g.is("levelComplete")); // no white cube left
		assertFalse(over(g, 1, 0, 0, 0, 1, 5, 0));
		assertTrue(over(g, 3, 0, 40, 40, 9, 5, 0) && g.is("levelComplete")); // the score reached
		assertFalse(over(g, 3, 0, 40, 39, 9, 5, 0));
		// With the spins used up and no extra spins yet, the player is asked whether to continue;
		// after 10 extra spins the question does not come again.
		assertTrue(over(g, 3, 0, 40, 39, 9, 0, 0) && g.is("continueQuestion") && !g.is("levelComplete"));
		assertTrue(over(g, 3, 0, 40, 39, 9, 0, 10) && !g.is("continueQuestion"));

		GameScreen hs = new GameScreen(1, 1, false);
		assertFalse(over(hs, 0, 0, 0, 10, 0, 1, 0));
		// A high-score game (type 0) ends only at 0 spins, with no continue question and no level
		// completed.
		assertTrue(over(hs, 0, 0, 0, 10, 0, 0, 0) && !hs.is("continueQuestion") && !hs.is("levelComplete"));
	}

	@Test
	public void advertsComeOnTheSecondPlayThenFurtherApartThenEveryTimePast384() {
		GameView v = new GameScreen(1, 1, false).view;
		List<Integer> shown = new ArrayList<>();
		for (int played = 0; played <= 400; played++) if (v.showAd(played)) shown.add(played);
		// Gaps shrink from 4 to 6, then 5, 4, 3, 2 and 1: 2 + 4 = 6, 6 + 6 = 12 and so on, and
		// from 385 on every play shows one.
		List<Integer> expected = new ArrayList<>(Arrays.asList(2, 6, 12, 18, 24, 30, 36, 41, 46, 51, 56, 61,
				65, 69, 73, 77, 80, 83, 86, 88, 90, 91));
		for (int played = 385; played <= 400; played++) expected.add(played);
		assertEquals(expected, shown);
	}

	@Test
	public void randomNumbersCoverTheirWholeRange() {
		GameView v = new GameScreen(1, 1, false).view;
		boolean[] seen = new boolean[7];
		boolean[] seen0 = new boolean[6];
		// 600 draws give each of the six values 100 chances on average, so each must appear: 1 to
		// 6 from getRandomNo and 0 to 5 from getRandomNo0.
		for (int n = 0; n < 600; n++) {
			int r = v.getRandomNo(6);
			assertTrue(r >= 1 && r <= 6);
			seen[r] = true;
			int r0 = v.getRandomNo0(6);
			assertTrue(r0 >= 0 && r0 <= 5);
			seen0[r0] = true;
		}
		for (int r = 1; r <= 6; r++) assertTrue(seen[r] && seen0[r - 1]);
	}
}
