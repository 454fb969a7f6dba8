/*
 * Renders the app into PNG files. It launches the main menu, optionally presses a play button and
 * confirms the puzzle picker, then launches the game with the intent the menu started. Each screen
 * is drawn into a bitmap, and native graphics mode makes that drawing produce real pixels.
 */
package evnerio.threedcrush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does and writes its screens to target/screens: main.png, and with
 * -Dplay=highscore or -Dplay=puzzle, game.png after pressing that button.
 * Run: mvn test -Dtest=Start [-Dplay=highscore|puzzle]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs any posted work before the first capture.
		shadowOf(Looper.getMainLooper()).idle();
		save(main.getWindow().getDecorView(), "main.png");

		String play = System.getProperty("play", "");
		if (play.isEmpty()) return;
		// Any value other than "puzzle" presses the high-score button.
		main.findViewById(play.equals("puzzle") ? R.id.but_play_puzzle : R.id.but_play_highscore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (play.equals("puzzle")) {
			Dialog picker = ShadowDialog.getLatestDialog();
			// button1 confirms the picker, which starts the game.
			picker.findViewById(R.id.button1).performClick();
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		View view = game.getWindow().getDecorView();
		// 40 steps of 50 ms give 2 seconds of looper time, with a draw after each step.
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			draw(view);
		}
		save(view, "game.png");
	}

	private static Bitmap draw(View view) {
		// The view must already have a size, because a zero width or height makes createBitmap
		// throw IllegalArgumentException.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	private static void save(View view, String name) throws Exception {
		File dir = new File("target/screens");
		// The result of mkdirs is ignored, since the directory may already exist.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// PNG is lossless, so the quality of 100 has no effect.
			draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + new File(dir, name).getAbsolutePath());
	}
}
