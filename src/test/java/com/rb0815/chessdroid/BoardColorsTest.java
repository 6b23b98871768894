/*
 * Tests the colour editor opened from the main menu. Picking the dark squares and moving the red
 * bar to 200 must show at once in the CBColors preview. OK must write the new scheme to
 * CBView.colorScheme and colors.txt and keep it after a restart. Cancel must leave both alone.
 */
package com.rb0815.chessdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.rb0815.chessdroidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BoardColorsTest {

	private static String colorsFile() throws Exception {

		// colors.txt holds exactly the scheme string, with nothing around it.
		return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "colors.txt").toPath()));
	}

	/** Opens SetColors from the menu, picks the dark squares and moves the red bar to 200. */
	private static SetColors darkSquaresRed200(MainActivity main) {

		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_COLORS));
		SetColors colors = Robolectric.buildActivity(SetColors.class, shadowOf(main).getNextStartedActivity()).setup().get();
		colors.findViewById(R.id.btBlackCells).performClick();
		colors.redBar.setProgress(200);
		return colors;
	}

	@Test
	public void okChangesJustTheRedOfTheDarkSquaresOnBoardAndInColorsTxt() throws Exception {

		MainActivity main = Host.start();
		String old = CBView.colorScheme;
		SetColors colors = darkSquaresRed200(main);
		// The preview's a1, a dark square, shows the new colour at once.
		int size = CBColors.instance.getWidth(), margin = size / 12, square = (size - 2 * margin) / 8;
		// The preview has a margin of a twelfth of its width on each side and eight equal squares
		// between; a1 is column 0 and row 7 from the top, and its centre pixel is sampled.
		Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		CBColors.instance.draw(new Canvas(preview));
		// 200 is c8 in hex, the red byte of the expected colour.
		assertEquals(Color.parseColor("#c8847e"), preview.getPixel(margin + square / 2, margin + 7 * square + square / 2));
		colors.findViewById(R.id.btColorsOk).performClick();
		// Characters 8 and 9 of the scheme are the dark squares' red in hex; only these change,
		// and case is ignored when comparing.
		String expected = old.substring(0, 8) + "c8" + old.substring(10);
		assertTrue(CBView.colorScheme, expected.equalsIgnoreCase(CBView.colorScheme));
		assertEquals(CBView.colorScheme, colorsFile());
		// A restart reads the scheme back from colors.txt.
		Host.start();
		assertTrue(CBView.colorScheme, expected.equalsIgnoreCase(CBView.colorScheme));
	}

	@Test
	public void cancelChangesNothing() throws Exception {

		MainActivity main = Host.start();
		String old = CBView.colorScheme, file = colorsFile();
		SetColors colors = darkSquaresRed200(main);
		colors.findViewById(R.id.btColorsCancel).performClick();
		// Cancel closes the editor without touching the scheme or the file.
		assertTrue(colors.isFinishing());
		assertEquals(old, CBView.colorScheme);
		assertEquals(file, colorsFile());
	}
}
