/*
 * Plays against the built-in engine and checks its replies, the engine buttons, mate and
 * stalemate, and the saved search depth. Positions are set by writing position.txt and moves.txt
 * before Host.start(). The engine side comes from STATE_ENGINE in the turnstate prefs: 0 is off, 1
 * is white, and the engine plays black when nothing is stored.
 */
package com.rb0815.chessdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private static SharedPreferences prefs() {

		return RuntimeEnvironment.getApplication().getSharedPreferences("turnstate", Context.MODE_PRIVATE);
	}

	private static void assertIcon(ImageButton button, int icon) {

		// Checks identity: the button must show the very bitmap held in CBView.engineIcons.
		assertSame(CBView.engineIcons[icon], ((BitmapDrawable) button.getDrawable()).getBitmap());
	}

	@Test
	public void engineOnBlackAnswersE4WithALegalMove() throws Exception {

		Host.start();
		Host.taps("e2 e4");
		// Two moves, each four characters and a space, make 10.
		assertEquals(10, ChessGame.moveListText.length());
		String reply = ChessGame.moveListText.substring(5, 9);
		// Black's legal replies to 1.e4: a pawn one or two squares ahead, or a knight jump.
		boolean pawn = reply.matches("([a-h])7\\16|([a-h])7\\25");
		assertTrue(reply, pawn || "b8a6 b8c6 g8f6 g8h6".contains(reply));
		// Squares become 0-based indices; g8f6 gives fromFile 6, toFile 5 and toRow 5.
		int fromFile = reply.charAt(0) - 'a', toFile = reply.charAt(2) - 'a', toRow = reply.charAt(3) - '1';
		assertEquals('.', StartTest.rank(reply.charAt(1) - '1').charAt(fromFile));
		assertEquals(pawn ? 'p' : 'n', StartTest.rank(toRow).charAt(toFile));
		assertTrue(ChessGame.whiteToMove);
		String moves = new String(Files.readAllBytes(
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "moves.txt").toPath()));
		assertEquals(ChessGame.historyText, moves);
		// The first 7 characters hold white's move, so black's reply must come after them.
		assertTrue(moves, moves.substring(7).contains(reply));
	}

	@Test
	public void engineButtonPlaysABookMoveAndASecondPressTakesTheEngineOff() throws Exception {

		Host.start();
		// The left button puts the engine on white, and it plays at once.
		MainActivity.engineLeftButton.performClick();
		Host.settle();
		assertEquals(CBView.Side.WHITE, MainActivity.engineState);
		assertEquals(1, prefs().getInt("STATE_ENGINE", -1));
		assertIcon(MainActivity.engineLeftButton, 2);
		assertIcon(MainActivity.engineRightButton, 1);
		String first = ChessGame.moveListText.trim();
		assertEquals(4, first.length());
		Scanner book = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("openings0.txt"));
		boolean inBook = false;
		while (book.hasNextLine()) inBook |= book.nextLine().startsWith(first + ";");
		assertTrue(first, inBook);
		assertFalse(ChessGame.whiteToMove);

		// A second press turns the engine off and stores 0.
		MainActivity.engineLeftButton.performClick();
		assertEquals(CBView.Side.INACTIVE, MainActivity.engineState);
		assertFalse(MainActivity.engineRunning);
		assertEquals(0, prefs().getInt("STATE_ENGINE", -1));
		assertIcon(MainActivity.engineLeftButton, 1);
		Host.taps("e7 e6");
		assertEquals(14, ChessGame.historyText.length());	// the user's move, no engine reply
		assertTrue(ChessGame.whiteToMove);
	}

	@Test
	public void userMateIsDetected() throws Exception {

		prefs().edit().putInt("STATE_ENGINE", 0).commit();
		StartTest.writeAppFile("position.txt", "202612161200-/7k/8/6K1/8/8/8/8/Q7 w - - 0 1");
		StartTest.writeAppFile("moves.txt", "");
		Host.start();
		Host.taps("a1 a8");
		assertEquals("Q......k", StartTest.rank(7));
		assertTrue(ChessGame.isCheckmate);
		assertTrue(MainActivity.gameOver);
		assertEquals("Checkmate", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stalemateOfTheEngineShowsTheStalemateToast() throws Exception {

		StartTest.writeAppFile("position.txt", "202612161200-/7k/8/6K1/8/8/8/8/5Q2 w - - 0 1");
		StartTest.writeAppFile("moves.txt", "");
		Host.start();
		assertEquals(CBView.Side.BLACK, MainActivity.engineState);
		Host.taps("f1 f7");
		assertEquals("Stalemate", ShadowToast.getTextOfLatestToast());
		assertFalse(ChessGame.isCheckmate);
		// The engine has no legal reply, so the history holds only white's 7 characters.
		assertEquals(7, ChessGame.historyText.length());
		assertEquals(".......k", StartTest.rank(7));
	}

	@Test
	public void engineDepthIsSavedAndRestored() throws Exception {

		MainActivity activity = Host.start();
		activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_ENGINE_DEPTH));
		// Entry 11 is depth 12, since the list starts at depth 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
		assertEquals(12, MainActivity.engineDepth);
		assertEquals(12, prefs().getInt("OPPONENT_SKILL", -1));
		Host.start();
		assertEquals(12, MainActivity.engineDepth);
	}
}
