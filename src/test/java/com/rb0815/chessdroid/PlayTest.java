/*
 * Robolectric tests of moves tapped for both sides with the engine off: captures, check, castling,
 * en passant, promotion, mate and refused moves. Each test checks the board read from
 * CBView.squares, the records in ChessGame.historyText and moves.txt, the move texts and the
 * drawables behind the move numbers; several restart through Host.start to see the game replayed
 * from the files. A record is seven characters: a piece letter and two squares, or for a pawn two
 * squares and a blank or promoted piece; then the captured piece or a zero character; then a flag
 * such as '+' check, '#' mate, '*' castling or '~' en passant.
 */
package com.rb0815.chessdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.rb0815.chessdroidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/** Starts the app with the engine off, so both sides are played by taps. */
	private static void start() throws Exception {

		// commit stores STATE_ENGINE 0 before the activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit().putInt("STATE_ENGINE", 0).commit();
		Host.start();
	}

	private static String movesFile() throws Exception {

		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "moves.txt");
		// ISO-8859-1 maps each byte to one char, so zero bytes in the records compare equal to
		// historyText's zero characters.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	private static String board() {

		StringBuilder s = new StringBuilder();
		// Ranks from 8 down to 1 joined by '/', reading like a FEN board with '.' for each empty
		// square.
		for (int row = 7; row >= 0; row--) s.append(StartTest.rank(row)).append(row > 0 ? "/" : "");
		return s.toString();
	}

	private static String text(TextView view) {

		return view.getText().toString();
	}

	private static int background(TextView view) {

		// The drawable resource id Robolectric recorded for the view's background.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void assertRefused(String taps) throws Exception {

		// Snapshots board, history and moves.txt before the taps.
		String board = board(), history = ChessGame.historyText, file = movesFile();
		Host.taps(taps);
		// A refused move sets moveRejected and leaves board, history and file as they were.
		assertTrue(ChessGame.moveRejected);
		assertEquals(board, board());
		assertEquals(history, ChessGame.historyText);
		assertEquals(file, movesFile());
	}

	@Test
	public void shortGameWithCaptureAndCheckIsRecordedShownAndRestored() throws Exception {

		start();
		// Six half-moves: 1.e4 d5 2.exd5 Qxd5 3.Nc3 Qe5+.
		Host.taps("e2 e4 d7 d5 e4 d5 d8 d5 b1 c3 d5 e5");
		String board = "rnb.kbnr/ppp.pppp/......../....q.../......../..N...../PPPP.PPP/R.BQKBNR";
		// In sevens: "e4d5 p " is the pawn taking a black pawn, "qd8d5P " the queen taking a white
		// pawn, and "qd5e5" ends in '+' for check.
		String records = "e2e4 \0 d7d5 \0 e4d5 p qd8d5P Nb1c3\0 qd5e5\0+";
		assertEquals(board, board());
		assertFalse(ChessGame.moveRejected);
		assertEquals(records, ChessGame.historyText);
		assertEquals(records, movesFile());
		assertEquals("Nb1-c3", text(MainActivity.bottomMoveText));
		assertEquals("Qd5-e5+", text(MainActivity.topMoveText));
		assertTrue(ChessGame.isCheck);
		assertTrue(ChessGame.whiteToMove);
		assertEquals(R.drawable.tv_shape_movenum_y, background(MainActivity.bottomMoveNumber));
		assertEquals(R.drawable.tv_shape_movenum_w, background(MainActivity.topMoveNumber));

		Host.start();	// a restart replays moves.txt
		assertEquals(board, board());
		assertEquals(records, ChessGame.historyText);
		assertEquals("Nb1-c3", text(MainActivity.bottomMoveText));
		assertEquals("Qd5-e5+", text(MainActivity.topMoveText));
		assertEquals(R.drawable.tv_shape_movenum_y, background(MainActivity.bottomMoveNumber));
		Host.taps("g1 e2");	// blocks the check
		assertEquals("Ng1-e2", text(MainActivity.bottomMoveText));
		assertEquals(R.drawable.tv_shape_movenum_g, background(MainActivity.topMoveNumber));
	}

	@Test
	public void castlingOnBothSides() throws Exception {

		start();
		// White castles kingside by moving the king two squares, e1 to g1.
		Host.taps("e2 e4 d7 d5 g1 f3 c8 g4 f1 e2 b8 c6 e1 g1");
		assertEquals("O-O", text(MainActivity.bottomMoveText));
		Host.taps("d8 d6 b1 c3 e8 c8");
		assertEquals("R.BQ.RK.", StartTest.rank(0));
		assertEquals("..kr.bnr", StartTest.rank(7));
		// Both castling records end in '*'; black's pieces are lowercase, as in "ke8c8".
		assertTrue(ChessGame.historyText.endsWith("Ke1g1\0*qd8d6\0 Nb1c3\0 ke8c8\0*"));
		assertEquals("O-O-O", text(MainActivity.topMoveText));
	}

	@Test
	public void castlingRightsAreLostAfterRookAndKingMovesAndStayLostAfterRestart() throws Exception {

		start();
		// The h1 rook goes to g1 and back and the black king to e7 and back, so both stand at home
		// but have moved.
		Host.taps("e2 e4 e7 e5 g1 f3 g8 f6 f1 c4 f8 c5 h1 g1 e8 e7 g1 h1 e7 e8");
		assertTrue(ChessGame.historyText.contains("Rh1g1\0)ke8e7\0*"));
		assertRefused("e1 g1");
		Host.start();
		// Replaying moves.txt loses the right again, so castling stays refused.
		assertRefused("e1 g1");
		Host.taps("d2 d3");
		// Black's kingside right was lost by the king's move.
		assertRefused("e8 g8");
		// Castling field "Kq": white may castle only kingside, black only queenside.
		StartTest.writeAppFile("position.txt", "202612161200-/r3k2r/8/8/8/8/8/8/R3K2R w Kq - 0 1");
		StartTest.writeAppFile("moves.txt", "");
		Host.start();	// the position's castling field gives the rights
		// e1-c1 needs the Q right, which is not given.
		assertRefused("e1 c1");
		Host.taps("e1 g1");
		assertEquals("R....RK.", StartTest.rank(0));
		// e8-g8 needs the k right, which is not given.
		assertRefused("e8 g8");
	}

	@Test
	public void enPassantCaptureIsPlayedRecordedAndReplayed() throws Exception {

		start();
		// After e4-e5 and d7-d5 the black pawn stands beside the e5 pawn, and e5-d6 takes it en
		// passant.
		Host.taps("e2 e4 a7 a6 e4 e5 d7 d5 e5 d6");
		assertEquals("p..P....", StartTest.rank(5));
		assertEquals("........", StartTest.rank(4));
		// 'p' is the pawn taken from d5 and '~' flags en passant.
		assertTrue(ChessGame.historyText.endsWith("e5d6 p~"));
		assertEquals("e5xd6", text(MainActivity.bottomMoveText));
		Host.start();
		assertEquals("p..P....", StartTest.rank(5));
		assertEquals("........", StartTest.rank(4));
	}

	@Test
	public void promotionThroughTheDialogInThePawnsColour() throws Exception {

		// White pawn on a7, black pawn on a2, kings on h7 and h2; written before start so the
		// start loads it.
		StartTest.writeAppFile("position.txt", "202612161200-/8/P6k/8/8/8/8/p6K/8 w - - 0 1");
		start();
		Host.taps("a7 a8");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Promote the pawn to", dialog.getTitle().toString());
		assertArrayEquals(new CharSequence[] {"Queen", "Rook", "Bishop", "Knight"}, dialog.getItems());
		// Item 0 is Queen; the new piece takes the pawn's colour, uppercase for white.
		dialog.clickOnItem(0);
		Host.settle();
		// squares is indexed [row][column]; row 7 is the eighth rank, column 0 the a-file.
		assertEquals('Q', CBView.squares[7][0].piece);
		assertEquals("a7-a8=Q", text(MainActivity.bottomMoveText));
		Host.taps("a2 b1");	// no en passant after a promotion
		assertTrue(ChessGame.moveRejected);
		Host.taps("a2 a1");
		// Item 3 is Knight, giving a lowercase 'n' for the black pawn.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Host.settle();
		assertEquals('n', CBView.squares[0][0].piece);
		assertEquals('\0', CBView.squares[1][0].piece);
		// The promoted piece fills the fifth character, where a plain pawn move has a blank.
		assertEquals("a7a8Q\0 a2a1n\0 ", ChessGame.historyText);
		assertEquals("a7a8Q\0 a2a1n\0 ", movesFile());
		assertEquals("a2-a1=N", text(MainActivity.topMoveText));
	}

	@Test
	public void promotionThatMatesIsShownAsMate() throws Exception {

		// Black Ka8 against white Kb6 and pawn h7: h8=Q checks along the eighth rank and covers
		// b8, while the white king covers a7 and b7, so it mates.
		StartTest.writeAppFile("position.txt", "202612161200-/k7/7P/1K6/8/8/8/8/8 w - - 0 1");
		start();
		Host.taps("h7 h8");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
		assertTrue(ChessGame.isCheckmate);
		// '#' flags mate in the record.
		assertEquals("h7h8Q\0#", movesFile());
		assertEquals("h7-h8=Q#", text(MainActivity.bottomMoveText));
		assertEquals(R.drawable.tv_shape_movenum_r, background(MainActivity.topMoveNumber));
		assertEquals("Checkmate", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void illegalMovesAreRefused() throws Exception {

		start();
		assertRefused("a1 a3");	// through its own pawn
		// 1.e4 e6 2.d4 Bb4+ checks along the diagonal b4-c3-d2-e1, opened by d2-d4.
		Host.taps("e2 e4 e7 e6 d2 d4 f8 b4");
		assertTrue(ChessGame.isCheck);
		assertRefused("a2 a3");	// leaves the own king in check
		assertTrue(ChessGame.whiteToMove);
		// c2-c3 blocks the check and is accepted.
		Host.taps("c2 c3");
		assertFalse(ChessGame.moveRejected);
		assertEquals("c2-c3", text(MainActivity.bottomMoveText));
	}
}
