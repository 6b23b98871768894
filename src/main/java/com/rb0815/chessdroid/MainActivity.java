package com.rb0815.chessdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rb0815.chessdroidfree.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The start of the app: it builds the main screen around the board view, holds the state that
 * the board, the game and the engine share, and turns buttons and menu items into their calls.
 */
public class MainActivity extends Activity {

	static {
		System.loadLibrary("stockfish");	// the engine behind Stockfish.main() and uciloop()
	}

	public static final int MENU_NEW_GAME = 1, MENU_NEW_960 = 2, MENU_ENGINE_DEPTH = 3, MENU_RATE = 4;
	public static final int MENU_CLOCK = 30;
	public static final int MENU_AUTO_FLIP = 20, MENU_ANALYSIS = 21, MENU_COLORS = 22;
	public static final int MENU_SET_POSITION = 10, MENU_SAVE_GAME = 11, MENU_LOAD_GAME = 12, MENU_DELETE_GAME = 13;
	public static final int MENU_BLUETOOTH = 40, MENU_DISCONNECT = 41;

	public static MainActivity instance;
	public static String appName;
	public static Stockfish stockfish;
	public static int boardSize, boardRotation, engineDepth = 1, engineMoveTime;
	public static CBView.Side engineState = CBView.Side.INACTIVE;
	public static boolean engineRunning, chess960, bluetoothActive, castlingMove, drawRequested,
			lastWhiteToMove, gameOver;
	public static BluetoothService bluetoothService;
	public static Runnable clockTimer;	// not null while the chess clock runs
	public static ImageButton engineLeftButton, engineRightButton;
	public static TextView topMoveText, bottomMoveText, topMoveNumber, bottomMoveNumber;
	public static String queenName, rookName, bishopName, knightName, okButtonText, promotionTitle;
	public static String rateMessage1, rateMessage2, rateButtonText, remindLaterText, noThanksText;
	public static boolean usedClip, usedEngineLeft, usedEngineRight, usedTurnBoard, usedTurnPieces,
			usedBack, usedAhead;
	public static String timerSettingsText;
	/** Default clock settings, laid out as CBView.initBoard reads them. */
	public static final String DEFAULT_TIMER_SETTINGS = "  5  0  0  0  0 0000000000  0  0 0 2,5,10,15,60";

	public boolean openingFromArrange;
	public final String[] timerFields = new String[6];
	public int[] timeControls = new int[0];	// minutes a user can pick for the clock
	public CBView board;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;
		appName = getString(R.string.app_name);
		rateMessage1 = getString(R.string.rateMessage1);
		rateMessage2 = getString(R.string.rateMessage2);
		rateButtonText = getString(R.string.rateButton);
		remindLaterText = getString(R.string.remindLater);
		noThanksText = getString(R.string.noThanks);
		CBView.pieceSuffix = "1";
		CBView.themeName = "std";
		DisplayMetrics dm = getResources().getDisplayMetrics();
		boardSize = Math.min(dm.widthPixels, dm.heightPixels * 2 / 3);
		if (stockfish == null) stockfish = new Stockfish();
		if (CBView.mode == null) CBView.mode = CBView.Mode.GAME;
		setContentView(R.layout.activity_main);
		topMoveText = findViewById(R.id.tvMoveTop);
		bottomMoveText = findViewById(R.id.tvMoveBottom);
		topMoveNumber = findViewById(R.id.moveNumTop);
		bottomMoveNumber = findViewById(R.id.moveNumBottom);
		engineLeftButton = findViewById(R.id.bt_engineLeft);
		engineRightButton = findViewById(R.id.bt_engineRight);
		board = findViewById(R.id.board);
		board.getLayoutParams().width = board.getLayoutParams().height = boardSize;
		engineLeftButton.setOnClickListener(v -> onEngineButton(true));
		engineRightButton.setOnClickListener(v -> onEngineButton(false));
		findViewById(R.id.bt_back).setOnClickListener(v -> { showHintOnce(14); ChessGame.stepHistory(-1); });
		findViewById(R.id.bt_ahead).setOnClickListener(v -> { showHintOnce(15); ChessGame.stepHistory(1); });
		findViewById(R.id.bt_turnBoard).setOnClickListener(v -> turnBoard());
		findViewById(R.id.bt_turnPieces).setOnClickListener(v -> turnPieces());
		CBTimer.instance = new CBTimer();
		if (bluetoothService == null) {
			bluetoothService = new BluetoothService(this);
			bluetoothService.listen();	// the other device may connect
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_NEW_GAME, 0, R.string.menuNewGame);
		menu.add(0, MENU_NEW_960, 0, R.string.menuNew960);
		menu.add(0, MENU_ENGINE_DEPTH, 0, R.string.menuEngineDepth);
		menu.add(0, MENU_RATE, 0, R.string.menuRate);
		menu.add(0, MENU_CLOCK, 0, R.string.menuClock);
		menu.add(0, MENU_AUTO_FLIP, 0, R.string.menuAutoFlip).setCheckable(true);
		menu.add(0, MENU_ANALYSIS, 0, R.string.menuAnalysis).setCheckable(true);
		menu.add(0, MENU_COLORS, 0, R.string.menuColors);
		menu.add(0, MENU_SET_POSITION, 0, R.string.menuSetPosition);
		menu.add(0, MENU_SAVE_GAME, 0, R.string.menuSaveGame);
		menu.add(0, MENU_LOAD_GAME, 0, R.string.menuLoadGame);
		menu.add(0, MENU_DELETE_GAME, 0, R.string.menuDeleteGame);
		menu.add(0, MENU_BLUETOOTH, 0, R.string.menuBluetooth);
		menu.add(0, MENU_DISCONNECT, 0, R.string.menuDisconnect);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.findItem(MENU_AUTO_FLIP).setChecked(CBView.rotateRequested);
		menu.findItem(MENU_ANALYSIS).setChecked(CBView.analysisMode);
		return super.onPrepareOptionsMenu(menu);
	}

	/** The colours chosen in SetColors show on the board. */
	@Override
	protected void onResume() {

		super.onResume();
		board.invalidate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case MENU_NEW_GAME:
				newGame(false);
				return true;
			case MENU_NEW_960:
				newGame(true);
				return true;
			case MENU_ENGINE_DEPTH:
				chooseEngineDepth();
				return true;
			case MENU_RATE:
				AppRater.showRateDialog(this);
				return true;
			case MENU_CLOCK:
				CBTimer.instance.onMenu();
				return true;
			case MENU_AUTO_FLIP:	// the board turns after each move (CBView.applyRotation)
				CBView.rotateRequested = !CBView.rotateRequested;
				item.setChecked(CBView.rotateRequested);
				AppRater.saveBooleanSetting(0, CBView.rotateRequested);
				return true;
			case MENU_ANALYSIS:	// the pieces face the side to move (CBView.applyRotation)
				CBView.analysisMode = !CBView.analysisMode;
				item.setChecked(CBView.analysisMode);
				AppRater.saveBooleanSetting(1, CBView.analysisMode);
				return true;
			case MENU_COLORS:
				startActivity(new Intent(this, SetColors.class));
				return true;
			case MENU_SET_POSITION:
				startActivity(new Intent(this, NewPosition.class));
				return true;
			case MENU_SAVE_GAME:
				GameListActivity.saveGame(this);
				return true;
			case MENU_LOAD_GAME:
				GameListActivity.open(this);
				return true;
			case MENU_DELETE_GAME:
				GameListActivity.deleteLoadedGame(this);
				return true;
			case MENU_BLUETOOTH:
				bluetoothService.chooseDevice(this);
				return true;
			case MENU_DISCONNECT:
				bluetoothService.stop();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Bluetooth was allowed: the device list follows at once.
		if (requestCode == MENU_BLUETOOTH && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			bluetoothService.chooseDevice(this);
	}

	/** The left button plays white, the right one black; at -90 the two swap, as loadSettings has it. */
	public void onEngineButton(boolean left) {

		showHintOnce(left ? 10 : 16);
		CBView.Side side = (left != (boardRotation == -90)) ? CBView.Side.WHITE : CBView.Side.BLACK;
		CBView.endBackAhead();
		if (engineState == side) {
			stockfish.stopEngine();
			engineRunning = false;
			engineLeftButton.setImageBitmap(CBView.engineIcons[1]);
			engineRightButton.setImageBitmap(CBView.engineIcons[1]);
			AppRater.saveIntSetting(4, 0);
			return;
		}
		engineState = side;
		engineRunning = true;
		(left ? engineLeftButton : engineRightButton).setImageBitmap(CBView.engineIcons[2]);
		(left ? engineRightButton : engineLeftButton).setImageBitmap(CBView.engineIcons[1]);
		AppRater.saveIntSetting(4, side == CBView.Side.WHITE ? 1 : 2);
		if (Stockfish.sCastle == null) Stockfish.setCastlingBans();
		if ((side == CBView.Side.WHITE) == ChessGame.whiteToMove && !ChessGame.isCheckmate) {
			CBView.engineMovePending = true;	// onDraw asks the engine and plays its move
			board.invalidate();
		}
	}

	/** Turns the board through 0, 90, -180 and -90 degrees (loadSettings' codes 0 to 3). */
	public void turnBoard() {

		showHintOnce(11);
		int code = (boardRotation == 0) ? 1 : (boardRotation == 90 ? 2 : (boardRotation == -180 ? 3 : 0));
		boardRotation = (code == 0) ? 0 : (code == 1 ? 90 : (code == 2 ? -180 : -90));
		AppRater.saveIntSetting(2, code);
		updateLayout(true);
	}

	public void turnPieces() {

		showHintOnce(12);
		CBView.rotated = !CBView.rotated;
		AppRater.saveBooleanSetting(3, CBView.rotated);
		board.invalidate();
	}

	/** Places move texts, move numbers, clocks and engine icons for the current rotation. */
	public void updateLayout(boolean redraw) {

		// Face to face at ±90: the top bar turns to the player across the board.
		findViewById(R.id.topBar).setRotation(Math.abs(boardRotation) == 90 ? 180 : 0);
		boolean leftWhite = boardRotation != -90;
		CBView.Side leftSide = leftWhite ? CBView.Side.WHITE : CBView.Side.BLACK;
		if (engineState != CBView.Side.INACTIVE) {
			engineLeftButton.setImageBitmap(CBView.engineIcons[engineState == leftSide ? 2 : 1]);
			engineRightButton.setImageBitmap(CBView.engineIcons[engineState == leftSide ? 1 : 2]);
		} else {
			engineLeftButton.setImageBitmap(CBView.engineIcons[1]);
			engineRightButton.setImageBitmap(CBView.engineIcons[1]);
		}
		if (redraw) {
			ChessGame.updateMoveDisplay();
			if (CBTimer.instance != null) CBTimer.instance.updateClock();
			board.invalidate();
		} else if (CBTimer.instance != null) board.post(CBTimer.instance::updateClock);	// the restored times, once initBoard has them
	}

	/** A new standard game, or a Chess960 game with a random back rank. */
	public void newGame(boolean random) {

		CBView.Side side = engineState;
		if (engineRunning) stockfish.stopEngine();	// a fresh engine game; the engine side stays
		engineState = side;
		if (engineState != CBView.Side.INACTIVE) engineRunning = true;
		CBView.mode = CBView.Mode.GAME;
		ChessGame.engineMoveText = null;
		clearHistory();
		ChessGame.awaitingPromotion = gameOver = false;
		ChessGame.playerSide = ChessGame.PlayerSide.NULL;
		NewPosition.whiteToMove = true;
		NewPosition.startMoveNumber = 1;
		AppRater.saveIntSetting(5, 1);
		Stockfish.bOpeningMove = true;
		GameDatabase.position = GameDatabase.currentTimestamp() + "-/";
		chess960 = random;
		if (random) {
			CBView.setupRandomBoard();	// marks the position 'F'
			GameDatabase.position += writeFen(true);
		} else CBView.setupStandardBoard();
		ChessGame.kingStartFile = ChessGame.whiteKingFile;
		savePosition();
		ChessGame.appendMove(null);
		Stockfish.setCastlingBans();
		CBView.engineMovePending = engineState == CBView.Side.WHITE;	// the engine opens as white
		board.invalidate();
	}

	/** Shows the game of position.txt and moves.txt (as GameDatabase.position holds it) at its last move. */
	public void reloadGame() {

		chess960 = GameDatabase.position.charAt(12) != '-';
		CBView.instance = board;
		CBView.mode = CBView.Mode.GAME;
		ChessGame.engineMoveText = null;
		resetHistory();	// the position goes on the board; a FEN sets fullMoveNumber to its move number
		NewPosition.startMoveNumber = Math.max(1, ChessGame.fullMoveNumber);
		AppRater.saveIntSetting(5, NewPosition.startMoveNumber);
		ChessGame.loadHistory();
		Stockfish.setCastlingBans();
		ChessGame.updateMoveDisplay();
		if (engineState != CBView.Side.INACTIVE && (engineState == CBView.Side.WHITE) == ChessGame.whiteToMove
				&& !ChessGame.isCheckmate) CBView.engineMovePending = true;
		board.invalidate();
	}

	/** FEN of CBView.squares: board, side to move, castling, en passant, clocks. */
	public static String writeFen(boolean whiteToMove) {

		StringBuilder fen = new StringBuilder();
		for (int rank = 7; rank >= 0; rank--) {
			int empty = 0;
			for (int file = 0; file < 8; file++) {
				char piece = CBView.squares[rank][file].piece;
				if (piece == '\0') empty++;
				else {
					if (empty > 0) fen.append(empty);
					empty = 0;
					fen.append(piece);
				}
			}
			if (empty > 0) fen.append(empty);
			if (rank > 0) fen.append('/');
		}
		String castle = castleRights(0, 'K', 'R') + castleRights(7, 'k', 'r');
		return fen + (whiteToMove ? " w " : " b ") + (castle.isEmpty() ? "-" : castle) + " - 0 " + NewPosition.startMoveNumber;
	}

	/** "KQ" (or "kq") for a king on its home rank with a rook on that side of it; in standard chess for a king on e1 (e8) with rooks in the corners. */
	private static String castleRights(int rank, char king, char rook) {

		int kingFile = -1;
		boolean queenSide = false, kingSide = false;
		for (int file = 0; file < 8; file++) {
			char piece = CBView.squares[rank][file].piece;
			if (piece == king) kingFile = file;
			else if (piece == rook) {
				if (kingFile < 0) queenSide = true;
				else kingSide = true;
			}
		}
		if (kingFile < 0 || !chess960 && kingFile != 4) return "";
		if (!chess960) { kingSide = CBView.squares[rank][7].piece == rook; queenSide = CBView.squares[rank][0].piece == rook; }
		return (kingSide ? String.valueOf(king) : "") + (queenSide ? String.valueOf((char) (king + 'Q' - 'K')) : "");
	}

	/** Writes GameDatabase.position to position.txt. */
	public static void savePosition() {

		try {
			ChessGame.backupFile.setLength(0);
			ChessGame.backupFile.writeBytes(GameDatabase.position);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void chooseEngineDepth() {

		String[] depths = new String[20];
		for (int i = 0; i < 20; i++) depths[i] = String.valueOf(i + 1);
		new AlertDialog.Builder(this)
				.setTitle(R.string.menuEngineDepth)
				.setSingleChoiceItems(depths, engineDepth - 1, (dialog, which) -> {
					engineDepth = which + 1;
					AppRater.saveIntSetting(20, engineDepth);
					dialog.dismiss();
				})
				.show();
	}

	/** A history record as readable text: "e2-e4", "Ng1-f3", "e4xd5", "e7-e8=Q+", "O-O"; "" for the dot record. */
	public String formatMove(String record) {

		if (record == null || record.length() < 7 || record.charAt(0) == '.') return "";
		boolean pawn = record.charAt(1) <= '9';
		String squares = pawn ? record.substring(0, 4) : record.substring(1, 5);
		char captured = record.charAt(5);
		char mark = record.charAt(6);
		String check = "#^".indexOf(mark) >= 0 ? "#" : ("+@[]".indexOf(mark) >= 0 ? "+" : "");
		char piece = record.charAt(0);
		if (!pawn && (piece == 'K' || piece == 'k')) {
			boolean castle960 = chess960 && (captured == '0' || captured == '1');
			int fileStep = squares.charAt(2) - squares.charAt(0);
			if (castle960) return (captured == '1' ? "O-O" : "O-O-O") + check;
			if (!chess960 && Math.abs(fileStep) == 2) return (fileStep > 0 ? "O-O" : "O-O-O") + check;
		}
		boolean capture = (captured != '\0' && captured != ' ') || "~@^".indexOf(mark) >= 0;
		String text = (pawn ? "" : String.valueOf(Character.toUpperCase(piece)))
				+ squares.substring(0, 2) + (capture ? "x" : "-") + squares.substring(2, 4);
		if (pawn && record.charAt(4) != ' ') text += "=" + Character.toUpperCase(record.charAt(4));
		return text + check;
	}

	/** Reads the clock settings line from timer.txt, or the default line. */
	public void loadTimerFile() {

		timerSettingsText = DEFAULT_TIMER_SETTINGS;
		try (RandomAccessFile file = new RandomAccessFile(new File(getFilesDir(), "timer.txt"), "r")) {
			String line = file.readLine();
			if (line != null && line.length() > 35) timerSettingsText = line;
		} catch (IOException e) {
			// no file yet: the default settings apply
		}
	}

	/** A number in a field padded with spaces, e.g. " 30". */
	public int parseNumber(String field) {

		return Integer.parseInt(field.trim());
	}

	/** The comma list of minutes (timerFields[5]) as the time controls a user can pick. */
	public void parseTimeSettings() {

		String[] parts = timerFields[5].trim().split(",");
		timeControls = new int[parts.length];
		for (int i = 0; i < parts.length; i++) timeControls[i] = parseNumber(parts[i]);
	}

	/** loadHistory found a malformed moves.txt: the game in memory starts over. */
	public void resetHistory() {

		clearHistory();
		GameDatabase.loadPosition();
	}

	/** The game in memory has no moves: history, move list, check marks and castling flags start over. */
	private static void clearHistory() {

		ChessGame.historyText = "";
		ChessGame.moveListText = "";
		ChessGame.historyPos = ChessGame.fullMoveNumber = 0;
		ChessGame.currentMoveText = null;
		ChessGame.isCheck = ChessGame.isCheckmate = false;
		ChessGame.whiteCastleFlags[0] = ChessGame.whiteCastleFlags[1] = false;
		ChessGame.blackCastleFlags[0] = ChessGame.blackCastleFlags[1] = false;
	}

	public void showCheckmateToast() {

		Toast toast = Toast.makeText(this, R.string.checkmate, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** The first-start information; on the first launch it greets the user. */
	public void showStartInfo(boolean firstLaunch) {

		new AlertDialog.Builder(this)
				.setTitle(firstLaunch ? getString(R.string.startInfoTitle) : appName)
				.setMessage(R.string.startInfo)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/** The first use of a control shows its hint; the flag saved under its code keeps it from showing again. */
	public void showHintOnce(int code) {

		boolean used;
		int hint;
		switch (code) {
			case 10: used = usedEngineLeft; usedEngineLeft = true; hint = R.string.hintEngine; break;
			case 16: used = usedEngineRight; usedEngineRight = true; hint = R.string.hintEngine; break;
			case 11: used = usedTurnBoard; usedTurnBoard = true; hint = R.string.hintTurnBoard; break;
			case 12: used = usedTurnPieces; usedTurnPieces = true; hint = R.string.hintTurnPieces; break;
			case 14: used = usedBack; usedBack = true; hint = R.string.hintBack; break;
			default: used = usedAhead; usedAhead = true; hint = R.string.hintAhead;
		}
		if (used) return;
		Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
		AppRater.saveBooleanSetting(code, true);
	}

	/** Offers the promotion pieces; the choice completes the pending pawn move. */
	public static void showPromotionDialog() {

		final boolean white = CBView.movingPiece == 'P';
		new AlertDialog.Builder(instance)
				.setTitle(promotionTitle)
				.setCancelable(false)
				.setItems(new String[] {queenName, rookName, bishopName, knightName}, (dialog, which) -> {
					char piece = "QRBN".charAt(which);
					ChessGame.pendingPiece = white ? piece : Character.toLowerCase(piece);
					ChessGame.pendingPawnMove.commitPawnMove();
				})
				.show();
	}
}
