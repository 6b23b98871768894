/*
 * Robolectric tests of stepping through the game history, starting new standard and Chess960
 * games, and restoring games on restart. Each test writes the STATE_ENGINE preference, starts
 * MainActivity through Host and plays by tapping squares. It then checks the board in
 * CBView.squares (read through StartTest.rank), static texts and flags of MainActivity, ChessGame
 * and Stockfish, and the files position.txt and moves.txt. Each move record is seven characters
 * long, so a length counts records: 28 is four half-moves. Starting again re-reads those files,
 * which is how a restart is checked.
 */
package com.rb0815.chessdroid;

import static com.rb0815.chessdroid.StartTest.rank;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rb0815.chessdroidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * The activity from the latest start; click and menu act on it, so a second start makes them
	 * use the new one.
	 */
	private MainActivity activity;

	private void start(int engineSide) throws Exception {

		// commit, not apply, so the value is stored before the activity starts; with 0 both sides
		// are tapped, and with 2 the engine answered black's moves in the Chess960 test.
		RuntimeEnvironment.getApplication().getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit().putInt("STATE_ENGINE", engineSide).commit();
		activity = Host.start();
	}

	private void click(int id) {

		activity.findViewById(id).performClick();
		Host.settle();
	}

	private void menu(int id) {

		// Calls the options handler directly with a fake item that carries only the id, so no menu
		// has to be opened.
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		Host.settle();
	}

	private static String file(String name) throws Exception {

		// Reads the whole file with the platform default charset; a missing file makes
		// readAllBytes throw.
		return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()));
	}

	private static String texts() {

		// White's latest move text (bottom) then black's (top); after 1.e4 e5 2.Nf3 it gives
		// "Ng1-f3 / e7-e5".
		return MainActivity.bottomMoveText.getText() + " / " + MainActivity.topMoveText.getText();
	}

	@Test
	public void backTwiceThenAheadShowsTheSteppedToPositions() throws Exception {

		start(0);
		Host.taps("e2 e4 e7 e5 g1 f3 b8 c6");
		// Undoes b8-c6: black's back rank is whole again and Nf3 is still white's shown move.
		click(R.id.bt_back);
		assertEquals("rnbqkbnr", rank(7));
		assertEquals("Ng1-f3 / e7-e5", texts());
		// Undoes Ng1-f3 too, leaving the position after 1.e4 e5 with white to move.
		click(R.id.bt_back);
		assertEquals("RNBQKBNR", rank(0));
		assertEquals("........", rank(2));
		assertEquals("e2-e4 / e7-e5", texts());
		assertTrue(ChessGame.whiteToMove);
		// Steps one half-move forward, playing Ng1-f3 again from the kept records.
		click(R.id.bt_ahead);
		assertEquals(".....N..", rank(2));
		assertEquals("rnbqkbnr", rank(7));
		assertEquals("Ng1-f3 / e7-e5", texts());
		assertFalse(ChessGame.whiteToMove);
		// 28 is four records of seven characters, so stepping back dropped none of them.
		assertEquals(28, file("moves.txt").length());	// stepping keeps the game
	}

	@Test
	public void aMoveAfterSteppingBackDropsTheLaterRecords() throws Exception {

		start(0);
		Host.taps("e2 e4 e7 e5 g1 f3 b8 c6");
		click(R.id.bt_back);
		click(R.id.bt_back);
		// A new move from the stepped-back position replaces Ng1-f3 and b8-c6 with Nb1-c3.
		Host.taps("b1 c3");
		assertEquals("R.BQKBNR", rank(0));
		assertEquals("..N.....", rank(2));
		assertEquals("rnbqkbnr", rank(7));
		assertEquals("Nb1-c3 / e7-e5", texts());
		// Each move is its from and to squares followed by one space.
		assertEquals("e2e4 e7e5 b1c3 ", ChessGame.moveListText);
		// Three seven-character records: e2e4, e7e5 and b1c3.
		assertEquals(21, ChessGame.historyText.length());
		assertEquals(ChessGame.historyText, file("moves.txt"));
		click(R.id.bt_ahead);	// nothing is left ahead
		assertEquals("..N.....", rank(2));
	}

	@Test
	public void newStandardGameResetsBoardFilesAndTexts() throws Exception {

		start(0);
		// A Chess960 game with moves comes first, so the standard reset has a changed back rank,
		// the 960 flag and records to clear.
		menu(MainActivity.MENU_NEW_960);
		Host.taps("e2 e4 e7 e5");
		menu(MainActivity.MENU_NEW_GAME);
		assertEquals("RNBQKBNR", rank(0));
		assertEquals("PPPPPPPP", rank(1));
		assertEquals("........", rank(3));
		assertEquals("rnbqkbnr", rank(7));
		assertFalse(MainActivity.chess960);
		// Twelve digits, '-' for a standard game, then '/' with no position text after it.
		assertTrue(file("position.txt").matches("\\d{12}-/"));
		assertEquals("", file("moves.txt"));
		// Both move texts are empty, leaving only the separator.
		assertEquals(" / ", texts());
		assertEquals("", ChessGame.moveListText);
		// All four castling rights are restored.
		assertEquals("KQkq", Stockfish.sCastle);
		assertTrue(ChessGame.whiteToMove);
	}

	@Test
	public void newGameKeepsTheEnginesSideAndTheEngineOpens() throws Exception {

		start(0);
		Host.taps("e2 e4 e7 e5");
		MainActivity.engineLeftButton.performClick();	// the engine takes white and moves
		Host.settle();
		// Two tapped moves plus the engine's reply: three records, 21 characters.
		assertEquals(21, ChessGame.historyText.length());
		menu(MainActivity.MENU_NEW_GAME);
		// The engine keeps white after the new game and opens at once: one record of 7 characters,
		// black to move, black's back rank untouched.
		assertEquals(CBView.Side.WHITE, MainActivity.engineState);
		assertEquals(7, file("moves.txt").length());
		assertEquals("rnbqkbnr", rank(7));
		assertFalse(ChessGame.whiteToMove);
	}

	@Test
	public void chess960GameHasALegalBackRankAndSurvivesARestart() throws Exception {

		start(0);
		// Opens twenty new Chess960 games and checks each back rank.
		for (int game = 0; game < 20; game++) {
			menu(MainActivity.MENU_NEW_960);
			String back = rank(0);
			int king = back.indexOf('K');
			// The king stands between the two rooks.
			assertTrue(back, back.indexOf('R') < king && back.lastIndexOf('R') > king);
			// The bishops' file numbers add up to an odd number, so they differ in parity and
			// stand on opposite colours; files 2 and 5 give 7, 7 % 2 = 1.
			assertEquals(back, 1, (back.indexOf('B') + back.lastIndexOf('B')) % 2);
			// Sorting the letters checks the piece set: two bishops, two knights, two rooks, one
			// king and one queen.
			assertEquals(back, "BBKNNQRR", new String(back.chars().sorted().collect(StringBuilder::new,
					StringBuilder::appendCodePoint, StringBuilder::append)));
			// Black's back rank mirrors white's.
			assertEquals(back.toLowerCase(), rank(7));
			assertEquals("PPPPPPPP", rank(1));
			assertEquals("pppppppp", rank(6));
		}
		String back = rank(0);
		String fen = MainActivity.writeFen(true);
		// The FEN must start with the mirrored back ranks, full pawn ranks, four empty ranks,
		// white to move and KQkq.
		assertTrue(fen.startsWith(back.toLowerCase() + "/pppppppp/8/8/8/8/PPPPPPPP/" + back + " w KQkq"));
		// 'F' after the twelve digits where a standard game has '-'.
		assertTrue(file("position.txt").matches("\\d{12}F/.*"));
		// Twelve digits, the flag and '/' take 14 characters; the rest equals the FEN.
		assertEquals(fen, file("position.txt").substring(14));
		// A fresh start reads position.txt back, restoring the chess960 flag, both back ranks and
		// the king and rook start files.
		start(0);
		assertTrue(MainActivity.chess960);
		assertEquals(back, rank(0));
		assertEquals(back.toLowerCase(), rank(7));
		// The start files are column indexes counted from the a-file, so they equal the letters'
		// positions in the rank string.
		assertEquals(back.indexOf('K'), ChessGame.kingStartFile);
		assertEquals(back.indexOf('R'), ChessGame.rookFiles[0]);
		assertEquals(back.lastIndexOf('R'), ChessGame.rookFiles[1]);
	}

	@Test
	public void chess960CastlesOnBothSidesAlsoByTheEngine() throws Exception {

		// A restored Chess960 game; black's only legal reply to O-O is its own castle.
		StartTest.writeAppFile("position.txt", "202612161200F/brk5/1p6/1P6/8/8/8/3R4/2K4R w Kq - 0 1");
		// Rook columns b (1) and h (7), matching the rooks on b8 and h1, go into the turnstate
		// preferences before the start.
		RuntimeEnvironment.getApplication().getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit()
				.putInt("960_LEFT_ROOK_COL", 1).putInt("960_RIGHT_ROOK_COL", 7).commit();
		// With 2 the engine replies after white's tapped move.
		start(2);
		Host.taps("c1 h1");	// the king is dropped on its rook
		// The king ends on g1 and the rook on f1, as in O-O.
		assertEquals(".....RK.", rank(0));
		assertEquals("b.kr....", rank(7));	// the engine castled with c8b8
		assertEquals("O-O / O-O-O", texts());
		// Castling is listed as king square to rook square, as tapped, not as the king's landing
		// square.
		assertEquals("c1h1 c8b8 ", ChessGame.moveListText);
		// One step back undoes only black's castle.
		click(R.id.bt_back);
		assertEquals("brk.....", rank(7));
		// The restart replays all of moves.txt, so the undone castle is on the board again.
		start(2);
		assertEquals(".....RK.", rank(0));
		assertEquals("b.kr....", rank(7));
	}
}
