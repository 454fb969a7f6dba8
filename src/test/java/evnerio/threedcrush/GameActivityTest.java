package evnerio.threedcrush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

	@Test
	public void explore() {
		GameScreen g = new GameScreen(1, 1, true);
		g.frames(5);
		g.settle();
		System.out.println("cubes " + g.cubes() + " turns " + g.get("noTurns") + " dialog " + ShadowDialog.getLatestDialog());
		CUBE c = g.get("cube");
		System.out.println("cube i " + c.i + " j " + c.j + " y " + c.y);
		g.swipeLeft();
		g.settle();
		System.out.println("cube i " + c.i);
		for (int t = 0; t < 25; t++) {
			g.swipeDown();
			long s = System.currentTimeMillis();
			g.settle();
			System.out.println("drop " + t + " turns " + g.get("noTurns") + " score " + g.get("score") + " cubes " + g.cubes() + " over " + g.get("gameOver") + " ms " + (System.currentTimeMillis() - s) + " happening " + g.get("somethingHappening"));
		}
		int[][][] st = g.get("stack");
		for (int j = 0; j < 6; j++) { StringBuilder sb = new StringBuilder(); for (int i = 0; i < 6; i++) { sb.append(" |"); for (int k = 0; k < 9; k++) sb.append(st[i][j][k]).append(','); } System.out.println(sb); }
		System.out.println("NCTD " + g.get("NCTD") + " checkCubes " + g.get("checkCubes") + " gridCol " + g.get("gridCol"));
		g.frames(50);
		System.out.println("dialog " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getShownDialogs().size());
	}
}
