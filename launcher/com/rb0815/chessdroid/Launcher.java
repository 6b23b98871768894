package com.rb0815.chessdroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, makes the taps given in -Dtaps (squares such as "e2 e4"),
 * writes the screen to -Dpng (target/screen.png) and prints the move texts and move numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {

		MainActivity activity = Host.start();
		Host.taps(System.getProperty("taps", ""));
		String png = System.getProperty("png", "target/screen.png");
		Host.screenshot(activity, png);
		System.out.println("screen:      " + png);
		System.out.println("black moves: " + MainActivity.topMoveNumber.getText() + "  " + MainActivity.topMoveText.getText());
		System.out.println("white moves: " + MainActivity.bottomMoveNumber.getText() + "  " + MainActivity.bottomMoveText.getText());
	}
}
