/*
 * Checks the four puzzle level files in the app's assets against what the game loads from them. A
 * level is a line ">n" followed by six rows, where '.' is an empty square and a digit is a stack
 * height. The helpers read those rows and count stacks and cubes, and the tests compare the counts
 * with puzzleStack, initPuzzleScoreNo and the settled board. Level numbers past 50 wrap back to
 * the start of their file.
 */
package evnerio.threedcrush;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleLevelsTest {

	/**
	 * Index 0 is null so that puzzle types 1 to 4 index their own file directly.
	 */
	private static final String[] FILES = {null, "white.dat", "disappear.dat", "score.dat", "grid.dat"};

	/** The six rows of level n in a level file, as written. */
	private static List<String> layout(String file, int n) throws Exception {
		// Reads line by line up to ">n" and returns the six lines after it; if the marker is never
		// found, the test fails.
		BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(file)));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.equals(">" + n)) {
				List<String> rows = new ArrayList<>();
				for (int r = 0; r < 6; r++) rows.add(in.readLine());
				return rows;
			}
		}
		throw new AssertionError(file + " has no level " + n);
	}

	private static int height(char c) {
		// '.' is 0 and a digit is its value, so '3' gives 3.
		return c == '.' ? 0 : c - '0';
	}

	private static int stacks(List<String> rows) {
		int n = 0;
		for (String row : rows) for (char c : row.toCharArray()) if (c != '.') n++;
		return n;
	}

	private static int cubes(List<String> rows) {
		int n = 0;
		for (String row : rows) for (char c : row.toCharArray()) n += height(c);
		return n;
	}

	@Test
	public void everyLevelOfEachFileLoadsWithTheHeightsAsWritten() throws Exception {
		GameScreen g = new GameScreen(2, 1, false);
		for (int type = 1; type <= 4; type++) {
			for (int n = 1; n <= 50; n++) {
				assertTrue(FILES[type] + " " + n, g.view.loadPuzzleLevel(type, n));
				List<String> rows = layout(FILES[type], n);
				// puzzleStack is indexed by column, then row, then layer, with file row i stored
				// at 5 - i.
				int[][][] puzzle = g.get("puzzleStack");
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 6; j++) {
						int h = 0;
						while (h < 10 && puzzle[j][5 - i][h] != 0) h++;
						assertEquals(FILES[type] + " " + n + " row " + i, height(rows.get(i).charAt(j)), h);
					}
				}
			}
		}
	}

	@Test
	public void presetLevelsStartFromTheirFileAndNumbersPast50Wrap() throws Exception {
		// white: levels ending in 0, level/10; disappearing: ending in 5, level/10 + 1;
		// score: ending in 3, level/10 + 1; grid: ending in 8, (level + 2)/10
		assertEquals(stacks(layout("white.dat", 1)), (int) new GameScreen(2, 10, false).get("initPuzzleScoreNo"));
		assertEquals(stacks(layout("white.dat", 1)), (int) new GameScreen(2, 510, false).get("initPuzzleScoreNo"));
		assertEquals(stacks(layout("white.dat", 50)), (int) new GameScreen(2, 500, false).get("initPuzzleScoreNo"));
		assertEquals(cubes(layout("disappear.dat", 2)), (int) new GameScreen(2, 15, false).get("initPuzzleScoreNo"));
		assertEquals(cubes(layout("disappear.dat", 1)), (int) new GameScreen(2, 505, false).get("initPuzzleScoreNo"));
		assertEquals(36 - stacks(layout("grid.dat", 1)), (int) new GameScreen(2, 8, false).get("initPuzzleScoreNo"));
		assertEquals(36 - stacks(layout("grid.dat", 50)), (int) new GameScreen(2, 498, false).get("initPuzzleScoreNo"));
		assertEquals(36 - stacks(layout("grid.dat", 1)), (int) new GameScreen(2, 508, false).get("initPuzzleScoreNo"));
		for (int level : new int[] {23, 523}) { // score.dat level 3 both times, dropped layer by layer
			GameScreen score = new GameScreen(2, level, false);
			// settle() lets every layer drop before the cubes are counted.
			score.settle();
			assertEquals(cubes(layout("score.dat", 3)), score.cubes());
		}
	}

	@Test
	public void everyGridLevelStartsWithSquaresStillToUncover() {
		GameScreen g = new GameScreen(2, 8, false);
		List<Integer> alreadyMet = new ArrayList<>();
		// Failing levels are collected instead of asserted one by one, so a single failure lists
		// all of them.
		for (int level = 8; level <= 498; level += 10) { // grid.dat 1 to 50
			g.set("level", level);
			g.view.setupGame(); // as restartLevel starts the next level
			g.view.startGame();
			if ((int) g.get("currentNo") >= (int) g.get("targetNo")) alreadyMet.add(level);
		}
		assertEquals(new ArrayList<Integer>(), alreadyMet);
	}
}
