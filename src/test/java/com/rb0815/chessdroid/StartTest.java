/*
 * Robolectric tests of MainActivity's first start and of restoring a saved game, plus the rank and
 * writeAppFile helpers the other test classes use.
 */
package com.rb0815.chessdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Reads one rank as eight characters from the a-file to the h-file; row 0 is rank 1 and an
	 * empty square ('\0') shows as '.'.
	 */
	static String rank(int row) {

		StringBuilder s = new StringBuilder();
		for (int col = 0; col < 8; col++) {
			char piece = CBView.squares[row][col].piece;
			s.append(piece == '\0' ? '.' : piece);
		}
		return s.toString();
	}

	static void writeAppFile(String name, String text) throws Exception {

		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Replaces any earlier content, using the platform default charset; tests call it before
		// Host.start so that start reads the file.
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	@Test
	public void firstStartShowsTheStandardPosition() throws Exception {

		Host.start();
		assertEquals("RNBQKBNR", rank(0));
		assertEquals("PPPPPPPP", rank(1));
		assertEquals("........", rank(4));
		assertEquals("rnbqkbnr", rank(7));
		assertTrue(ChessGame.whiteToMove);
		assertEquals("", MainActivity.topMoveText.getText().toString());
		assertEquals("", MainActivity.bottomMoveText.getText().toString());
	}

	@Test
	public void startRestoresPositionAndMoves() throws Exception {

		// Twelve digits, '-' and '/' with nothing after give the standard start position, from
		// which moves.txt is replayed.
		writeAppFile("position.txt", "202612161200-/");
		writeAppFile("moves.txt", "e2e4 \0 e7e5 \0 Ng1f3\0 ");
		Host.start();
		assertEquals("RNBQKB.R", rank(0));
		assertEquals("....P...", rank(3));
		assertEquals("....p...", rank(4));
		assertEquals(".....N..", rank(2));
		assertEquals("Ng1-f3", MainActivity.bottomMoveText.getText().toString());
		assertEquals("e7-e5", MainActivity.topMoveText.getText().toString());
		// Three half-moves replayed, so black is to move.
		assertTrue(!ChessGame.whiteToMove);
	}
}
