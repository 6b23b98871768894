package com.rb0815.chessdroid;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.rb0815.chessdroidfree.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * The chess clock: settings shared by both sides and the display of both remaining times.
 * While it runs it is MainActivity.clockTimer and ticks once a second on the main thread.
 */
public class CBTimer implements Runnable {

	public static CBTimer instance;
	public static int courseSeconds, movesPerCourse, increment, delay, clockMode;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean whiteCounting;
	private int delayLeft;

	/** The menu item: stops a running clock, or offers to continue it or start a time control. */
	public void onMenu() {

		if (MainActivity.clockTimer != null) {
			stop();
			return;
		}
		final MainActivity activity = MainActivity.instance;
		int[] minutes = activity.timeControls;
		String[] items = new String[minutes.length + 1];
		items[0] = activity.getString(R.string.clockContinue);
		for (int i = 0; i < minutes.length; i++) items[i + 1] = activity.getString(R.string.clockMinutes, minutes[i]);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.menuClock)
				.setItems(items, (dialog, which) -> {
					if (which > 0) {
						courseSeconds = minutes[which - 1] * 60;
						MainActivity.timerSettingsText = String.format(Locale.ROOT, "%3d", minutes[which - 1])
								+ MainActivity.timerSettingsText.substring(3);
						CBTimer1.elapsedSeconds = CBTimer2.elapsedSeconds = 0;
						CBView.instance.getTimerSecs();
					}
					start();
				})
				.show();
	}

	public void start() {

		whiteCounting = ChessGame.whiteToMove;
		delayLeft = delay;
		MainActivity.clockTimer = this;
		save();
		updateClock();
		handler.postDelayed(this, 1000);
	}

	public void stop() {

		handler.removeCallbacks(this);
		MainActivity.clockTimer = null;
		save();
		updateClock();
	}

	/** One second: the side to move loses it once its delay is waited out. */
	@Override
	public void run() {

		if (MainActivity.clockTimer != this) return;
		switchSide();
		if (delayLeft > 0) delayLeft--;
		else if (whiteCounting) {
			CBTimer1.elapsedSeconds++;
			CBTimer1.remainingSeconds--;
		} else {
			CBTimer2.elapsedSeconds++;
			CBTimer2.remainingSeconds--;
		}
		if (CBTimer1.remainingSeconds <= 0 || CBTimer2.remainingSeconds <= 0) {
			stop();	// a flag has fallen
			return;
		}
		save();
		updateClock();
		handler.postDelayed(this, 1000);
	}

	/** After a move the mover gets the increment, and the other side's delay begins. */
	private void switchSide() {

		if (ChessGame.whiteToMove == whiteCounting) return;
		if (whiteCounting) {
			CBTimer1.elapsedSeconds -= increment;
			CBTimer1.remainingSeconds += increment;
		} else {
			CBTimer2.elapsedSeconds -= increment;
			CBTimer2.remainingSeconds += increment;
		}
		// A side that reaches its move quota gets its bonus once, at the thresholds of CBView.getTimerSecs.
		if (ChessGame.fullMoveNumber >= movesPerCourse - 1) { CBTimer2.remainingSeconds += CBTimer2.bonusSeconds; CBTimer2.bonusSeconds = 0; }
		if (ChessGame.fullMoveNumber >= movesPerCourse) { CBTimer1.remainingSeconds += CBTimer1.bonusSeconds; CBTimer1.bonusSeconds = 0; }
		whiteCounting = ChessGame.whiteToMove;
		delayLeft = delay;
		save();
	}

	/** Shows both remaining times as mmm:ss on the digitTimer views. */
	public void updateClock() {

		if (MainActivity.clockTimer == this) switchSide();
		boolean whiteBottom = MainActivity.boardRotation != -90;
		TextView top = MainActivity.instance.findViewById(R.id.digitTimerTop),
				bottom = MainActivity.instance.findViewById(R.id.digitTimerBottom);
		(whiteBottom ? bottom : top).setText(format(CBTimer1.remainingSeconds));
		(whiteBottom ? top : bottom).setText(format(CBTimer2.remainingSeconds));
		top.invalidate();
		bottom.invalidate();
	}

	private static String format(int seconds) {

		seconds = Math.max(0, seconds);
		return String.format(Locale.ROOT, "%03d:%02d", seconds / 60, seconds % 60);
	}

	/** Writes the elapsed times into columns 16-26 of the settings line in timer.txt. */
	private void save() {

		String line = MainActivity.timerSettingsText;
		line = line.substring(0, 16) + String.format(Locale.ROOT, "%05d%05d", CBTimer1.elapsedSeconds, CBTimer2.elapsedSeconds)
				+ line.substring(26);
		MainActivity.timerSettingsText = line;
		try (RandomAccessFile file = new RandomAccessFile(new File(MainActivity.instance.getFilesDir(), "timer.txt"), "rw")) {
			file.setLength(0);
			file.writeBytes(line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
