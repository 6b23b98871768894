/*
 * Tests how turning the board and the pieces affects taps, saved state and start-up dialogs. The
 * turn button steps MainActivity.boardRotation through 0, 90, -180 and -90. tapScreen touches a
 * fixed screen square to show which board square it now hits. Rotation, auto-flip and analysis
 * mode must all survive Host.start(). Further tests check the first-launch info dialog, the depth
 * cap and rating prompt at the fortieth launch, and a hint shown only once.
 */
package com.rb0815.chessdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rb0815.chessdroidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardTurnTest {

	private static SharedPreferences prefs(String name) {

		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static MainActivity startWithoutEngine() throws Exception {

		// STATE_ENGINE 0 starts with the engine off, so no reply interferes with the taps.
		prefs("turnstate").edit().putInt("STATE_ENGINE", 0).commit();
		return Host.start();
	}

	/** Taps the screen square at (row, col) of the unturned grid (row 0 at the bottom); returns its screen point. */
	private static long tapScreen(int row, int col) {

		int x = CBView.squares[row][col].x + CBView.squareSize / 2, y = CBView.squares[row][col].y + CBView.squareSize / 2;
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at the square's centre is enough to count as a tap.
		CBView.instance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
		// Packs x and y into one long, x * 100000 + y, to compare with CBView.encodeSquare; x 150
		// and y 620 give 15000620.
		return x * 100000L + y;
	}

	private static String selected() {

		// selCol and selRow count from 0, so column 4 and row 3 give e4.
		return "abcdefgh".charAt(CBView.instance.selCol) + "" + (CBView.instance.selRow + 1);
	}

	@Test
	public void tapsLandOnTheTurnedSquaresAndTheTurnSurvivesARestart() throws Exception {

		MainActivity main = startWithoutEngine();
		View turn = main.findViewById(R.id.bt_turnBoard);
		int[] rotations = {0, 90, -180, -90};
		String[] centre = {"d4", "e4", "e5", "d5"};	// the screen square of d4 on the unturned board
		for (int i = 0; i < 4; i++) {
			assertEquals(rotations[i], MainActivity.boardRotation);
			long point = tapScreen(3, 3);
			assertEquals(centre[i], selected());
			// encodeSquare gives the same point the tap used, so it follows the current rotation.
			assertEquals(point, CBView.encodeSquare(centre[i]));
			turn.performClick();
		}
		// Four presses bring the rotation back to 0; two more give -180, which the restart must
		// restore.
		assertEquals(0, MainActivity.boardRotation);
		turn.performClick();
		turn.performClick();
		Host.start();
		assertEquals(-180, MainActivity.boardRotation);
		tapScreen(0, 0);	// the screen's lower-left square
		// At -180 the screen's lower-left square is h8.
		assertEquals("h8", selected());
	}

	@Test
	public void autoFlipTurnsTheBoardAfterEachMoveAndAnalysisModeTurnsThePieces() throws Exception {

		MainActivity main = startWithoutEngine();
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_AUTO_FLIP));
		Host.taps("e2 e4");
		// After white's move, auto-flip turns the board to face black.
		assertEquals(-180, MainActivity.boardRotation);
		assertTrue(CBView.rotated);
		main = Host.start();	// black to move: the board stays turned
		assertTrue(CBView.rotateRequested);
		assertEquals(-180, MainActivity.boardRotation);
		assertTrue(CBView.rotated);
		Host.taps("e7 e5");
		assertEquals(0, MainActivity.boardRotation);
		assertFalse(CBView.rotated);
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_AUTO_FLIP));
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_ANALYSIS));
		Host.taps("g1 f3");
		// In analysis mode the board rotation stays at 0, while CBView.rotated follows the side to
		// move.
		assertEquals(0, MainActivity.boardRotation);
		assertTrue(CBView.rotated);	// black to move
		Host.start();
		assertFalse(CBView.rotateRequested);
		assertTrue(CBView.analysisMode);
		assertTrue(CBView.rotated);	// still facing black, the side to move
	}

	@Test
	public void firstLaunchShowsStartInfoAndLaunch40CapsDepthAndAsksForARating() throws Exception {

		MainActivity main = Host.start();
		assertEquals(main.getString(R.string.startInfoTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// With 39 stored launches this start is the fortieth; the saved OPPONENT_SKILL of 8 is
		// then cut to 4, both in engineDepth and in the prefs.
		prefs("apprater").edit().putLong("launch_count", 39).commit();
		prefs("turnstate").edit().putInt("OPPONENT_SKILL", 8).commit();
		main = Host.start();
		assertEquals(4, MainActivity.engineDepth);
		assertEquals(4, prefs("turnstate").getInt("OPPONENT_SKILL", 0));
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		assertEquals("Rate Chess", shadowOf(rate).getTitle());
		assertEquals(main.getString(R.string.rateMessage2), shadowOf(rate).getMessage());
		// The positive button opens the store page and sets dontshowagain.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.rb0815.chessdroidfree", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
	}

	@Test
	public void aHintShowsOnceOnly() throws Exception {

		MainActivity main = startWithoutEngine();
		main.findViewById(R.id.bt_turnPieces).performClick();
		assertEquals(main.getString(R.string.hintTurnPieces), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.bt_turnPieces).performClick();
		Host.start().findViewById(R.id.bt_turnPieces).performClick();
		// The later presses, one after a restart, add no toast, so the shown flag is kept.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
