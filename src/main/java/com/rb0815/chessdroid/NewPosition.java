package com.rb0815.chessdroid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rb0815.chessdroidfree.R;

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

	private final Button[] pieceButtons = new Button[12];

	/** Writes the variant character ('F' for Chess960, '-' otherwise) at index 12 of the position. */
	public static void setPositionFlag(char flag) {

		GameDatabase.position = GameDatabase.position.substring(0, 12) + flag + GameDatabase.position.substring(13);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newposition);
		CBView board = findViewById(R.id.setupBoard);	// now CBView.instance
		board.getLayoutParams().width = board.getLayoutParams().height = MainActivity.boardSize;
		CBView.mode = CBView.Mode.VARYPOSITION;	// starts from the current position
		ChessGame.engineMoveText = null;
		ChessGame.moveRejected = false;
		selectedPiece = '\0';
		for (int i = 0; i < 12; i++) {
			final char piece = "KQRBNPkqrbnp".charAt(i);
			Button button = new Button(this);
			button.setText(String.valueOf(piece));
			button.setAllCaps(false);
			button.setTextColor(i < 6 ? Color.BLACK : Color.WHITE);
			button.setBackgroundColor(i < 6 ? Color.WHITE : Color.BLACK);
			button.setAlpha(0.5f);
			button.setOnClickListener(v -> selectPiece(v, piece));
			((LinearLayout) findViewById(i < 6 ? R.id.whitePieces : R.id.blackPieces))
					.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			pieceButtons[i] = button;
		}
		whiteKingButton = pieceButtons[0];
		whiteQueenButton = pieceButtons[1];
		whiteRookButton = pieceButtons[2];
		whiteBishopButton = pieceButtons[3];
		whiteKnightButton = pieceButtons[4];
		whitePawnButton = pieceButtons[5];
		blackKingButton = pieceButtons[6];
		blackQueenButton = pieceButtons[7];
		blackRookButton = pieceButtons[8];
		blackBishopButton = pieceButtons[9];
		blackKnightButton = pieceButtons[10];
		blackPawnButton = pieceButtons[11];
		((RadioGroup) findViewById(R.id.sideToMove)).check(ChessGame.whiteToMove ? R.id.whiteMoves : R.id.blackMoves);
		((EditText) findViewById(R.id.moveNumber)).setText(String.valueOf(ChessGame.fullMoveNumber + startMoveNumber));
		findViewById(R.id.emptyBoard).setOnClickListener(v -> emptyBoard());
		findViewById(R.id.cancel).setOnClickListener(v -> finish());
		findViewById(R.id.ok).setOnClickListener(v -> acceptPosition());
	}

	/** A piece button was pressed (or clicked by CBView when a piece is lifted). */
	private void selectPiece(View pressed, char piece) {

		selectedPiece = piece;
		for (Button button : pieceButtons) {
			button.setSelected(button == pressed);
			button.setAlpha(button == pressed ? 1f : 0.5f);
		}
	}

	private void emptyBoard() {

		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++) CBView.squares[row][col].piece = '\0';
		CBView.mode = CBView.Mode.SETPOSITION;
		CBView.instance.invalidate();
	}

	/** OK: the position becomes a new game, with its history restarted, on the main screen. */
	private void acceptPosition() {

		int whiteKings = 0, blackKings = 0;
		for (CBView.Square[] rank : CBView.squares)
			for (CBView.Square square : rank) {
				if (square.piece == 'K') whiteKings++;
				if (square.piece == 'k') blackKings++;
			}
		if (whiteKings != 1 || blackKings != 1) {
			Toast.makeText(this, R.string.needKings, Toast.LENGTH_SHORT).show();
			return;
		}
		whiteToMove = ((RadioGroup) findViewById(R.id.sideToMove)).getCheckedRadioButtonId() != R.id.blackMoves;
		String number = ((EditText) findViewById(R.id.moveNumber)).getText().toString().trim();
		startMoveNumber = number.isEmpty() ? 1 : Math.max(1, Integer.parseInt(number));
		MainActivity.chess960 = false;	// a set-up position is standard chess ('-')
		GameDatabase.position = GameDatabase.currentTimestamp() + "-/" + MainActivity.writeFen(whiteToMove);
		MainActivity.savePosition();
		ChessGame.appendMove(null);	// moves.txt restarts: empty, or the dot record when black is to move
		finish();
	}

	/** With OK or without, the main board shows the game of position.txt and moves.txt. */
	@Override
	public void finish() {

		MainActivity.instance.reloadGame();
		super.finish();
	}
}
