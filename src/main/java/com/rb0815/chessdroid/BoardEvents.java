package com.rb0815.chessdroid;

import android.os.Handler;
import android.os.Looper;

/** Hands board events from the game to the screen, on the main thread. */
public class BoardEvents {

	/** Event 4: the history was stepped; the board shows the stepped-to position. */
	public static final int HISTORY_STEPPED = 4;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void post(final int event, final int arg) {

		handler.post(() -> {
			if (event == HISTORY_STEPPED && CBView.instance != null) CBView.instance.invalidate();
		});
	}
}
