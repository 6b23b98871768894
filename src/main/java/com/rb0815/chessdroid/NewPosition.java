package com.rb0815.chessdroid;

import android.app.Activity;
import android.widget.Button;

/** The set-up screen: a position is built on the board piece by piece. */
public class NewPosition extends Activity {

	public static char selectedPiece;
	public static boolean whiteToMove = true;
	public static int startMoveNumber = 1;
	public static int defaultBoard;
	public static boolean firstStart;
	public static Button whiteKingButton, whiteQueenButton, whiteRookButton, whiteBishopButton, whiteKnightButton,
			whitePawnButton, blackKingButton, blackQueenButton, blackRookButton, blackBishopButton, blackKnightButton,
			blackPawnButton;

	/** Writes the variant character ('F' for Chess960, '-' otherwise) at index 12 of the position. */
	public static void setPositionFlag(char flag) {

		GameDatabase.position = GameDatabase.position.substring(0, 12) + flag + GameDatabase.position.substring(13);
	}
}
