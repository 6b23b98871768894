/*
 * Tests the chess clock through its menu dialog and the paused main looper, whose idleFor advances
 * virtual time so every second counts exactly. White's clock is the bottom text and black's the
 * top one, both shown as mmm:ss. The times must come back unchanged after Host.start(). Some tests
 * write timer.txt first to set the time control.
 */
package com.rb0815.chessdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.rb0815.chessdroidfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

	MainActivity activity;

	@Before
	public void noEngine() {

		// With the engine off, the clocks switch sides only on the test's own moves.
		RuntimeEnvironment.getApplication().getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit().putInt("STATE_ENGINE", 0).commit();
	}

	/** Opens the clock menu and picks list entry n (0 continues, 2 is the 5-minute control). */
	void pick(int n) {

		activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_CLOCK));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, n, n);
	}

	void ticks(int seconds) {

		// Seconds pass on the main looper without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	void clocks(String white, String black) {

		assertEquals(white, ((TextView) activity.findViewById(R.id.digitTimerBottom)).getText().toString());
		assertEquals(black, ((TextView) activity.findViewById(R.id.digitTimerTop)).getText().toString());
	}

	@Test
	public void sideToMoveLosesSecondsAndARestartRestoresThem() throws Exception {

		activity = Host.start();
		pick(2);
		ticks(3);
		// Three seconds off white's five minutes: 300 - 3 = 297 s, shown as 004:57.
		clocks("004:57", "005:00");
		activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_CLOCK));	// stops
		assertNull(MainActivity.clockTimer);
		ticks(2);
		clocks("004:57", "005:00");
		activity = Host.start();
		clocks("004:57", "005:00");
		// Entry 0 continues from the saved times instead of resetting them.
		pick(0);
		ticks(1);
		clocks("004:56", "005:00");
	}

	@Test
	public void moveAddsIncrementAndSwitchesSideAfterTheDelay() throws Exception {

		StartTest.writeAppFile("timer.txt", "  5  0  0  2  1 0000000000  0  0 0 2,5,10,15,60\n");
		activity = Host.start();
		pick(2);
		ticks(4);	// one second of delay, then three
		clocks("004:57", "005:00");
		Host.taps("e2 e4");
		// The move adds 2 seconds: 297 + 2 = 299, shown as 004:59.
		clocks("004:59", "005:00");
		ticks(3);
		// Black's clock waits one second of delay, then loses the other two: 300 - 2 = 298.
		clocks("004:59", "004:58");
	}

	@Test
	public void reachingTheMoveQuotaAddsTheBonusOnceAndARestartShowsTheSameTimes() throws Exception {

		StartTest.writeAppFile("timer.txt", "  2  2  0  0  0 0000000000  1  1 0 2,4\n");	// 2 moves in 2 minutes, 1 minute bonus
		activity = Host.start();
		pick(0);
		ticks(2);
		Host.taps("e2 e4");
		ticks(1);
		Host.taps("e7 e5");	// black's quota comes one move before white's, as in CBView.getTimerSecs
		// White has 120 - 2 = 118 s; black, at its quota after one move, has 120 - 1 + 60 = 179,
		// shown as 002:59.
		clocks("001:58", "002:59");
		ticks(3);
		Host.taps("g1 f3 b8 c6");
		// White's second move reaches its quota: 118 - 3 + 60 = 175; black's instant reply adds no
		// second bonus.
		clocks("002:55", "002:59");
		ticks(1);
		clocks("002:54", "002:59");
		activity = Host.start();
		clocks("002:54", "002:59");
	}
}
