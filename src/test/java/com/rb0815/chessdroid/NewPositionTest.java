/*
 * Robolectric tests of NewPosition, the set-position screen opened from MainActivity's menu.
 * openSetup turns the intent MainActivity started into a running NewPosition; a piece button
 * chooses what the next tapped square gets, and ok returns to the game. After ok, position.txt
 * holds the set-up FEN and moves.txt one record of seven dots. The tests check board, side to
 * move, move numbers, the engine's reply and that a restart keeps the set-up game.
 */
package com.rb0815.chessdroid;

import static com.rb0815.chessdroid.StartTest.rank;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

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
public class NewPositionTest {

	/**
	 * Takes the intent Robolectric recorded as started by the menu item and builds NewPosition
	 * from it; setup() runs it through create, start and resume.
	 */
	static NewPosition openSetup(MainActivity main) {

		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SET_POSITION));
		NewPosition setup = Robolectric.buildActivity(NewPosition.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		Host.settle();
		return setup;
	}

	/** White Kc6 and Rh1 against Ka8, black to move at move 40. */
	static void setUpRookEnding(NewPosition setup) {

		// Clears the board first; then each piece button chooses what the following tapped square
		// receives.
		setup.findViewById(R.id.emptyBoard).performClick();
		NewPosition.whiteKingButton.performClick();
		Host.tap("c6");
		NewPosition.whiteRookButton.performClick();
		Host.tap("h1");
		NewPosition.blackKingButton.performClick();
		Host.tap("a8");
		// Black to move, with 40 typed into the move number field before ok.
		setup.findViewById(R.id.blackMoves).performClick();
		((EditText) setup.findViewById(R.id.moveNumber)).setText("40");
		setup.findViewById(R.id.ok).performClick();
		Host.settle();
	}

	static void assertRookEnding() {

		assertEquals("k.......", rank(7));
		assertEquals("..K.....", rank(5));
		assertEquals(".......R", rank(0));
		assertFalse(ChessGame.whiteToMove);
		// Black has not moved at 40 yet, so the top number still shows 39; after Ka8-b8 it shows
		// 40 as well.
		assertEquals("40", MainActivity.bottomMoveNumber.getText().toString());
		assertEquals("39", MainActivity.topMoveNumber.getText().toString());
	}

	@Test
	public void rookEndingWithBlackToMoveIsPlayedOnAndSurvivesARestart() throws Exception {

		// Engine off, so the ending is played on by taps.
		RuntimeEnvironment.getApplication().getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit().putInt("STATE_ENGINE", 0).commit();
		MainActivity main = Host.start();
		NewPosition setup = openSetup(main);
		setUpRookEnding(setup);
		// ok finishes the setup activity.
		assertTrue(setup.isFinishing());
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// After the '-' flag comes the FEN: black to move, no castling, no en passant square, move
		// 40.
		assertTrue(new String(Files.readAllBytes(new File(dir, "position.txt").toPath()))
				.endsWith("-/k7/8/2K5/8/8/8/8/7R b - - 0 40"));
		// One record of seven dots and no move yet.
		assertEquals(".......", new String(Files.readAllBytes(new File(dir, "moves.txt").toPath())));
		assertRookEnding();
		// Starting again restores the same position and numbers from the files.
		Host.start();
		assertRookEnding();
		Host.taps("a8 b8");
		assertEquals(".k......", rank(7));
		assertEquals("Ka8-b8", MainActivity.topMoveText.getText().toString());
		assertEquals("40", MainActivity.topMoveNumber.getText().toString());
	}

	@Test
	public void theEngineAnswersFromTheSetUpPosition() throws Exception {

		setUpRookEnding(openSetup(Host.start()));	// the engine plays black
		// Two seven-character records: the dot record and the engine's reply.
		assertEquals(14, ChessGame.historyText.length());
		assertTrue(ChessGame.whiteToMove);
		// With Kc6 covering b7 the black king can only go to b8 or a7, so either reply passes.
		assertTrue(rank(7).equals(".k......") || rank(6).equals("k......."));
	}

	@Test
	public void aKingOffItsHomeSquareHasNoCastlingRightsAndTheEngineReplies() throws Exception {

		NewPosition setup = openSetup(Host.start());	// the engine plays black
		setup.findViewById(R.id.emptyBoard).performClick();
		NewPosition.whiteKingButton.performClick();
		// King on g1 rather than e1, so no castling right is given although a rook stands on a1,
		// and none for black with its king on g8.
		Host.tap("g1");
		NewPosition.whiteRookButton.performClick();
		Host.tap("a1");
		NewPosition.blackKingButton.performClick();
		Host.tap("g8");
		NewPosition.blackRookButton.performClick();
		Host.tap("h8");
		NewPosition.blackPawnButton.performClick();
		Host.taps("g7 h7");
		setup.findViewById(R.id.blackMoves).performClick();
		setup.findViewById(R.id.ok).performClick();
		Host.settle();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Castling field '-', black to move, move 1.
		assertTrue(new String(Files.readAllBytes(new File(dir, "position.txt").toPath())).endsWith("-/6kr/6pp/8/8/8/8/8/R5K1 b - - 0 1"));
		assertEquals(14, ChessGame.historyText.length());	// the dot record and the engine's move
		assertTrue(ChessGame.whiteToMove);
	}

	@Test
	public void liftingAPieceSelectsItsButtonAndCancelRestoresTheGame() throws Exception {

		NewPosition setup = openSetup(Host.start());
		// Tapping a1 lifts the rook: the square empties, 'R' becomes the selected piece and the
		// white rook button is selected.
		Host.tap("a1");
		assertEquals(".NBQKBNR", rank(0));
		assertEquals('R', NewPosition.selectedPiece);
		assertTrue(NewPosition.whiteRookButton.isSelected());
		assertFalse(NewPosition.whiteKingButton.isSelected());
		// The lifted rook is put down on e4; rank reads CBView.squares, which the setup screen
		// edits.
		Host.tap("e4");
		assertEquals("....R...", rank(3));
		// Cancel puts back the board that was there before the setup screen opened.
		setup.findViewById(R.id.cancel).performClick();
		assertEquals("RNBQKBNR", rank(0));
		assertEquals("........", rank(3));
	}
}
