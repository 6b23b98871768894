package com.rb0815.chessdroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part under Robolectric: a fresh process for each start (the app keeps its state in
 * statics), the frames that a device would draw, taps on squares and a picture of the screen.
 */
public class Host {

	private static final Class<?>[] APP_CLASSES = {MainActivity.class, CBView.class, ChessGame.class,
			ChessGame.HistoryState.class, ChessGame.MovePath.class, Stockfish.class, GameDatabase.class,
			NewPosition.class, SetColors.class, CBTimer.class, CBTimer1.class, CBTimer2.class,
			CBColors.class, GameListActivity.class};
	/** Left for the app to initialise (AppRater.appName copies MainActivity.appName, which onCreate sets). */
	private static final Class<?>[] APP_INITIALISED = {AppRater.class};
	private static Map<Field, Object> initialStatics;
	private static Bitmap lastFrame;

	/** Puts every static of the app back to its value at class initialisation, as a new process has it. */
	public static void freshProcess() throws IllegalAccessException {

		if (initialStatics == null) {
			initialStatics = new HashMap<>();
			for (Class<?> c : APP_CLASSES)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						initialStatics.put(f, copy(f.get(null)));
					}
		} else	// the app has initialised them; their statics start at Java's defaults
			for (Class<?> c : APP_INITIALISED)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
						f.set(null, Array.get(Array.newInstance(f.getType(), 1), 0));
		if (MainActivity.engineRunning && MainActivity.stockfish != null) MainActivity.stockfish.stopEngine();
		for (Map.Entry<Field, Object> e : initialStatics.entrySet()) e.getKey().set(null, copy(e.getValue()));
		for (Class<?> c : APP_CLASSES)
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())
						&& Collection.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					((Collection<?>) f.get(null)).clear();
				}
	}

	private static Object copy(Object value) {

		if (value instanceof boolean[]) return ((boolean[]) value).clone();
		if (value instanceof int[]) return ((int[]) value).clone();
		if (value instanceof Object[][]) return new CBView.Square[8][8];
		if (value instanceof Object[]) return ((Object[]) value).clone();
		return value;
	}

	/** Starts the app as the launcher does, and draws until the board is idle. */
	public static MainActivity start() throws IllegalAccessException {

		freshProcess();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Draws frames, as a device does, until the move animation and the engine have finished. */
	public static void settle() {

		CBView board = CBView.instance;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, board.getWidth()), Math.max(1, board.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int frame = 0; frame < 3000; frame++) {
			ShadowLooper.idleMainLooper();
			if (!board.isDirty()) break;	// a device draws only what was invalidated
			board.draw(canvas);
			lastFrame = bitmap;
		}
		ShadowLooper.idleMainLooper();
	}

	/** A tap on a square such as "e2", then the frames that follow it. */
	public static void tap(String square) {

		long xy = CBView.encodeSquare(square);
		int x = (int) (xy / 100000), y = (int) (xy % 100000);
		long now = SystemClock.uptimeMillis();
		CBView.instance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Taps each square of a list such as "e2 e4 g1 f3". */
	public static void taps(String squares) {

		for (String square : squares.trim().split("\\s+"))
			if (!square.isEmpty()) tap(square);
	}

	/** Writes the whole screen as a PNG. */
	public static void screenshot(MainActivity activity, String path) throws IOException {

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		CBView board = CBView.instance;
		board.setVisibility(View.INVISIBLE);	// the board keeps the frame it drew last
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		int[] at = new int[2];
		board.getLocationInWindow(at);
		if (lastFrame != null) canvas.drawBitmap(lastFrame, at[0], at[1], null);
		board.setVisibility(View.VISIBLE);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
