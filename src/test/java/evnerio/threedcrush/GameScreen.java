package evnerio.threedcrush;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives a GameActivity as a player does: starts it as MainActivity does, swipes, draws frames. */
class GameScreen {
	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameView view;
	Bitmap frame;
	/** Every banner the game puts up from now on, by number (10 leading, 15 new high score, ...). */
	final List<Integer> banners = new ArrayList<>();

	GameScreen(int mode, int level, boolean firstGame) {
		this(intent(mode, level), firstGame);
	}

	GameScreen(Intent intent, boolean firstGame) {
		// The app starts at MainActivity, which opens the preference files the game then shares.
		Robolectric.buildActivity(MainActivity.class).setup();
		prefs("evnerio.threedcrush.prev").edit().putBoolean("firstGame", firstGame).commit();
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		view = (GameView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		set("greatNum", new ArrayList<Integer>() {
			@Override
			public boolean add(Integer great) {
				banners.add(great);
				return super.add(great);
			}
		});
		idle();
	}

	/** The extras MainActivity.playGame puts for the 5-4-3 setup. */
	static Intent intent(int mode, int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra(MainActivity.P_NOCOLS, 5);
		intent.putExtra(MainActivity.P_NCTD, 4);
		intent.putExtra(MainActivity.P_NOROWS, 3);
		intent.putExtra(MainActivity.P_SZ, 14);
		intent.putExtra(MainActivity.P_MODE, mode);
		intent.putExtra(MainActivity.P_LEVEL, level);
		intent.putExtra(MainActivity.P_DELUXE, false);
		return intent;
	}

	static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static android.app.AlertDialog alert() {
		return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run for one frame's time, then draws the game into a Canvas. */
	void frames(int n) {
		View decor = activity.getWindow().getDecorView();
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(frame));
		}
	}

	/** Draws frames until the view has nothing left to animate. */
	void settle() {
		until(() -> !is("somethingHappening") && !is("drawingGreat"));
	}

	/**
	 * Empties the board and lays count - 1 cubes of the falling cube's colour in its row, so that
	 * the falling cube, put over the next column, makes a group of count when dropped.
	 */
	CUBE lineUp(int count) {
		settle();
		int[][][] stack = get("stack");
		for (int[][] a : stack) for (int[] b : a) java.util.Arrays.fill(b, 0);
		CUBE cube = get("cube");
		for (int i = 0; i < count - 1; i++) stack[i][cube.j][0] = cube.col;
		cube.i = count - 1;
		return cube;
	}

	/** Draws frames until the condition holds (or gives up after a long while). */
	boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) frames(1);
		return condition.getAsBoolean();
	}

	boolean is(String field) {
		return this.<Boolean>get(field);
	}

	<T> T get(String field) {
		return ReflectionHelpers.getField(view, field);
	}

	void set(String field, Object value) {
		ReflectionHelpers.setField(view, field, value);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void swipeLeft() {
		swipe(200, 300, 100, 300);
	}

	void swipeRight() {
		swipe(100, 300, 200, 300);
	}

	void swipeDown() {
		swipe(160, 200, 160, 320);
	}

	int cubes() {
		int[][][] stack = get("stack");
		int n = 0;
		for (int[][] a : stack) for (int[] b : a) for (int c : b) if (c != 0) n++;
		return n;
	}
}
