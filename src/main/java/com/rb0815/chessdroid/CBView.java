/*
 * Custom Android view that draws the chessboard, its coordinates, the pieces and the sliding
 * animation of the piece being moved, and turns taps into from and to squares for ChessGame.
 * initBoard runs from onMeasure while squareSize is still 0. It lays out the 8x8 pixel grid,
 * restores the saved position, colours and clock settings, and loads the piece bitmaps. Engine and
 * peer moves are played by building touch-release events at square centres (encodeSquare and
 * sendTouchAt). These go through the same onTouchEvent and handleSquareTap path as the user's
 * taps. onDraw drives the static engineState and engineStage counters, so one engine move is
 * spread over several redraws. Most state is static and shared with ChessGame, MainActivity and
 * Stockfish.
 */
package com.rb0815.chessdroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

import com.rb0815.chessdroidfree.R;

/**
 * Nearly every field is static, so other classes read and change board, mode and engine state
 * directly; instance is the most recently constructed view, and sendTouchAt dispatches its
 * synthetic events to it.
 */
public class CBView extends View implements ph.BoardCallback	{
    
	public static int moveCount;
	public static boolean rotated;
	/**
	 * handleSquareTap clears this while a move is checked and animated, and onTouchEvent ignores
	 * every release while it is false; it is set again when the animation finishes or when the
	 * move is rejected.
	 */
	public static boolean inputEnabled = true;
	public static boolean analysisMode;
	public static boolean flipView;
	public static boolean resumeAfterAnim;
	public static boolean rotateRequested;
	/**
	 * drawBoard clears these three flags at the end of every pass, so each lasts one frame; while
	 * any is set, the target square shows its piece instead of staying empty for the animation.
	 */
	public static boolean flipPending = false;
	public static boolean takeBackPending = false;
	public static boolean selectionPending = false;
	/**
	 * When set, the next onDraw asks the engine for a move, animates it and clears the flag.
	 */
	public static boolean engineMovePending;
	public static boolean engineOnlyMode = false;
	public static File filesDir;
	public static Context appContext;
	public static boolean needContext;
	public static CBView instance;
	
	/**
	 * Computed once in initBoard; a squareSize of 0 means the board is not laid out yet, so onDraw
	 * draws nothing and onMeasure calls initBoard.
	 */
	public static int squareSize, margin, borderWidth, highlightWidth, highlightInset, boardPixels;
	public static Bitmap spaceBitmap;
	public static String startPosition; 
	public static String pieceSuffix,
						 themeName;
	public static final ArrayList<Bitmap> whiteBitmaps = new ArrayList<Bitmap>(), 
											blackBitmaps = new ArrayList<Bitmap>();
 
	public static Bitmap[] engineIcons = new Bitmap[4],
							clipIcons = new Bitmap[2];
	/**
	 * Five 7-character #rrggbb entries, read by fixed substrings in drawBoard: 0-7 light squares,
	 * 7-14 dark squares, 14-21 outer margin, 21-28 border lines, 28-35 coordinate text; initBoard
	 * loads it from colors.txt.
	 */
	public static String colorScheme = "#fffff0#4f847e#2a5741#a1ccb9#ffffff";
	public int viewWidth,
				selRow,
				selCol,
				hitRow,
				hitCol;
	public static char movingPiece;
	/**
	 * onDraw step counter for engine moves: 0 taps the target square, 1 fetches a move and taps
	 * its from square, 2 animates and updates a button image, 3 is the idle state, 4 animates the
	 * fetched move, taps its target and moves on to 1.
	 */
	public static int engineState = 3;
	/**
	 * handleSquareTap sets this to 1 after a user move is accepted; on a later onDraw, outside
	 * takebacks, this makes the engine move if it is its turn, and it then returns to 0.
	 */
	public static int engineStage = 0;
	public static int loadState;
	/**
	 * Indexed [row][col], where row 0 is rank 1 and col 0 is file a; each Square keeps its
	 * unrotated pixel corner, and drawBoard rotates the canvas rather than moving squares.
	 */
	public static Square[][] squares = new Square[8][8];
	public Canvas c;
	public final Paint p = new Paint();		
	public boolean awaitingPieceChoice;
	public static Mode mode;
	public Bitmap lastBitmap;
	/**
	 * Here SETPOSITION and VARYPOSITION send taps to dropPieceOnSquare, BACK_AHEAD is left by
	 * appending "^", and END_POSITIONING makes drawBoard show the selected piece once before
	 * switching back to GAME.
	 */
	public enum Mode {ARRANGE, GAME, VARYPOSITION, SETPOSITION, SAVE, BACK_AHEAD, RESTORE, END_POSITIONING}
	/**
	 * Values of MainActivity.engineState; INACTIVE means no side is played by the engine.
	 */
	public enum Side {INACTIVE, WHITE, BLACK}
	
	/**
	 * light is true when exactly one of row and col is odd, so a1 at (0,0) is dark and b1 at (0,1)
	 * is light.
	 */
	public static class Square	{	//Board squares
		
		public char piece;
		public int x, y;	//pixel position of upper left corner
		public boolean light;
	}
	/**
	 * handleSquareTap fills this in, onDraw adds stepX and stepY to the drawing position on each
	 * frame, and drawBoard counts step up to steps, where it snaps the piece onto the target
	 * square.
	 */
	public static class AnimState	{	//animation state of the moving piece
		
		public char animPiece;		//animated piece
		public char takenPiece;		//piece shown on the target square while the animation runs
		public int stepX, stepY;	//animation speed
		public int drawX, drawY;	//piece drawing position on animation
		/**
		 * steps is 4 frames per square of the larger file or rank distance; step counts the frames
		 * drawn so far.
		 */
		public int step, steps;
		/**
		 * Piece shown on arrival instead of the target square's content, used for engine
		 * promotions; '\0' means none.
		 */
		public char pieceOverride;
		/**
		 * Sleep in milliseconds between frames, indexed by move distance minus one and filled in
		 * onMeasure.
		 */
		public int[] delays = new int[7];
		public boolean running;
	}
	public AnimState animation = new AnimState();

    /**
     * Keeps the context and this view in static fields, so the last constructed view becomes the
     * one that static code and synthetic touches use.
     */
    public CBView(Context context, AttributeSet attrs) {
    	
    	super(context, attrs);
    	appContext = context;
    	instance = this;
    }
    /**
     * onTouchEvent calls this before every move tap, so a move entered while browsing first writes
     * the "^" marker into the history and returns to GAME; in other modes it does nothing.
     */
    public static void endBackAhead() {
    	
		if (CBView.mode == Mode.BACK_AHEAD)	{	// Allow new moves after BACK
			ChessGame.appendMove("^");
			CBView.mode = Mode.GAME;		//backAhead aborted
		}
	}
	/**
	 * Example with rotation 0, margin 10 and squareSize 100: "e2" gives file 4 and rank 1, so x =
	 * 10 + 400 + 50 = 460 and y = 10 + 600 + 50 = 660, encoded as 46000660.
	 */
	public static long encodeSquare(String s) {	// x * 100000 + y of the square center
		
		// squares[0][0].x equals margin, and so does the top edge y of row 7, so one value serves
		// as both the left and top offset of the unrotated grid.
		int bottomLeftBoardX = squares[0][0].x;
		int bottomLeftBoardY = bottomLeftBoardX;
		int myFile = "abcdefgh".indexOf(s.charAt(0));
		int myRank = Character.getNumericValue(s.charAt(1)) - 1;
		int mySquareCenterOffset = squareSize / 2;
		int mySquareX, mySquareY;
		
		// Each case inverts the mapping in locateSquare. For example, at -180 "e2" lands in pixel
		// column 3 and second pixel row, which is grid index (6,3), and locateSquare maps that
		// back to row 1, col 4.
		switch (MainActivity.boardRotation)	{
		
			case 0:
				mySquareX = bottomLeftBoardX + myFile * squareSize + mySquareCenterOffset;
				mySquareY = bottomLeftBoardY + (7 - myRank) * squareSize + mySquareCenterOffset;
				break;
				
			case 90:
				mySquareX = bottomLeftBoardX + myRank * squareSize + mySquareCenterOffset;
				mySquareY = bottomLeftBoardY + myFile * squareSize + mySquareCenterOffset;
				break;
				
			case -90:
				mySquareX = bottomLeftBoardX + (7 - myRank) * squareSize + mySquareCenterOffset;
				mySquareY = bottomLeftBoardY + (7 - myFile) * squareSize + mySquareCenterOffset;
				break;
				
			case -180:
				mySquareX = bottomLeftBoardX + (7 - myFile) * squareSize + mySquareCenterOffset;
				mySquareY = bottomLeftBoardY + myRank * squareSize + mySquareCenterOffset;
				break;
				
			// Any other rotation gives the grid's top-left corner, not a square centre.
			default:
				mySquareX = bottomLeftBoardX;
				mySquareY = bottomLeftBoardY;
		} 
		return mySquareY + mySquareX * 100000;
	}
	/**
	 * Rows 0 and 7 take the back ranks, rows 1 and 6 the pawns, and rows 2-5 are cleared; j
	 * chooses the upper-case or lower-case half of initialPieceRow.
	 */
	public static void setupStandardBoard() { // Reset Board
		
		final char[] initialPieceRow = {'R', 'N', 'B', 'Q', 'K', 'B', 'N', 'R', // Upper case - white pieces
										'r', 'n', 'b', 'q', 'k', 'b', 'n', 'r'};    	// Black pieces
		for (int j, i = 0; i < 8; i++)	{
			
			j = (i < 2 ? 0 : 8);	//0: upper case, 8: lower case
			for (int k = 0; k < 8; k++)
				squares[i][k].piece = (i == 0 || i == 7 ? initialPieceRow[k + j] : ((i == 1) ? 'P' : ((i == 6) ? 'p' : '\0')));
		}
		// King and rook files are the standard e, a and h files, used later for castling.
		ChessGame.whiteKingRank = 0;
		ChessGame.blackKingRank = 7;
		ChessGame.blackKingFile = 4;
		ChessGame.whiteKingFile = 4;
		ChessGame.rookFiles[0] = 0;
		ChessGame.rookFiles[1] = 7;	//Rook start positions
		ChessGame.isCheck = ChessGame.isCheckmate = false;
		// Stockfish gets the plain start position with full castling rights, and the empty move
		// list makes white the side to move.
		startPosition = "startpos ";	//Stockfish setup
		ChessGame.moveListText = "";
		Stockfish.sCastle = "KQkq";
		ChessGame.whiteToMove = true;
	}
	/**
	 * Builds a random back rank with a random permutation of files 0-7: entries 0-2 become rook,
	 * king, rook, entries 3-4 the bishops, 5-6 the knights and 7 the queen.
	 */
	public static void setupRandomBoard() {	// Random back rank setup
		
		Random rand = new Random();
		int pieceSequence[] = {-1, -1, -1, -1, -1, -1, -1, -1};
		// i only advances when the drawn j is new: the scan stops at the first free slot and
		// stores j there, or stops early if j is already present. Numbers are drawn until all
		// eight files are distinct.
		for( int j, i = 0; i < 8; )	{
			
			j = rand.nextInt(8);	//unique random numbers
			for (int k = 0; k < 8; k++)
				if (pieceSequence[k] == -1)	{
					
					pieceSequence[k] = j;
					i++;
					break;
				} else if (j == pieceSequence[k])
						break;
		}
		// Three compare-and-swaps sort entries 0-2, so the king in the middle lies between the
		// rooks. Example: 5,1,3 becomes 1,5,3, then 1,3,5, so the king is on file 3 and the rooks
		// on files 1 and 5.
		if (pieceSequence[0] > pieceSequence[1])	{	//Sort placements
			
			int t = pieceSequence[1];
			pieceSequence[1] = pieceSequence[0];
			pieceSequence[0] = t;
		}
		if (pieceSequence[1] > pieceSequence[2])	{
			
			int t = pieceSequence[2];
			pieceSequence[2] = pieceSequence[1];
			pieceSequence[1] = t;
		}
		if (pieceSequence[0] > pieceSequence[1])	{
			
			int t = pieceSequence[1];
			pieceSequence[1] = pieceSequence[0];
			pieceSequence[0] = t;
		}
		// p holds the parity of the first bishop's file, and the loop swaps the first later entry
		// of other parity into entry 4. Five distinct files sit in entries 3-7 and only four share
		// a parity, so a match always exists. Example: 2,6,3 swaps 3 into entry 4. After the
		// match, p is reused as the swap temporary.
		int t, p = pieceSequence[3] % 2;
		for (t = 4; t < 8; t++)
			 if (pieceSequence[t] % 2 != p)	{	//bishops on squares of different color
				
				 p = pieceSequence[4]; 
				 pieceSequence[4] = pieceSequence[t];
				 pieceSequence[t] = p;
				 break;
			 }
		squares[0][pieceSequence[0]].piece = 'R';
		squares[0][pieceSequence[1]].piece = 'K';
		squares[0][pieceSequence[2]].piece = 'R';
		squares[0][pieceSequence[3]].piece = 'B';
		squares[0][pieceSequence[4]].piece = 'B';
		squares[0][pieceSequence[5]].piece = 'N';
		squares[0][pieceSequence[6]].piece = 'N';
		squares[0][pieceSequence[7]].piece = 'Q';
		// Rows 2-5 must be emptied, since the previous position may have left pieces there.
		for (t = 2; t < 6; t++)
			for (int x = 0; x < 8; x++) squares[t][x].piece = '\0';
		ChessGame.whiteKingRank = 0;
		ChessGame.blackKingRank = 7;
		// kingStartFile and both king files start on the king's random file.
		ChessGame.blackKingFile = ChessGame.whiteKingFile = ChessGame.kingStartFile = pieceSequence[1];	//King file
		// The rook files come from the random setup so castling finds the rooks; settings 22 and
		// 23 persist them.
		ChessGame.rookFiles[0] = pieceSequence[0];		//Left rook file
		ChessGame.rookFiles[1] = pieceSequence[2];		//Right rook file
		AppRater.saveIntSetting(22, ChessGame.rookFiles[0]);	//Castle files
		AppRater.saveIntSetting(23, ChessGame.rookFiles[1]);
		for (t = 0; t < 8; t++)	{	//Set pawns and black pieces
			
			// Adding 32 turns an ASCII capital into its lower-case letter, so black's rank 8
			// mirrors white's rank 1 file by file.
			squares[7][pieceSequence[t]].piece = (char) (squares[0][pieceSequence[t]].piece + 32);
			squares[1][t].piece ='P';
			squares[6][t].piece = 'p';
		}
		NewPosition.setPositionFlag('F');
		ChessGame.moveListText = "";
		ChessGame.whiteToMove = true;	//white starts
	}
	/**
	 * A new ChessGame is created on every call. Everything guarded by squareSize being 0 happens
	 * once, because that block computes squareSize. Piece bitmaps, the timer setup and the strings
	 * below are handled on every call.
	 */
	public final void initBoard() {	//Called from onMeasure()
		
		new ChessGame(this, false);
		Resources res = getResources();
		String packageName = getContext().getPackageName();
		int row, col;
		if (squareSize == 0) {	//Initialize first board only
			
			// Example with boardSize 720: margin 20, squareSize 680/8 = 85, highlightWidth 3*85/10
			// - 5 = 20, then 20/5 = 4.
			margin = MainActivity.boardSize/36;
			squareSize = (MainActivity.boardSize - 2*margin)/8;	//fill screen space
			highlightWidth = 3*squareSize/10 - 5;
			highlightWidth /= 5;
			// The inset rounds half the width up, and the width is then set to twice the inset, so
			// it is even: a width of 4 gives inset 2 and width 4, and 5 gives inset 3 and width 6.
			highlightInset = (highlightWidth + (highlightWidth % 2 == 0 ? 0 : 1))/2;
			highlightWidth = highlightInset * 2;
			boardPixels = squareSize * 8;
			// The margin is recomputed from the pixels left over after eight whole squares, which
			// centres the grid; with 720 this is (720 - 680)/2 = 20 and borderWidth 2.
			int leftMargin = (MainActivity.boardSize - boardPixels)/2;
			margin = leftMargin;
			borderWidth = leftMargin/10;
			for (row = 0; row < 8; row++)
				for (col = 0; col < 8; col++)	{
					
					squares[row][col] = new Square();
					squares[row][col].x = margin + squareSize * col;				
					squares[row][col].y = margin + squareSize * (7 - row);
					squares[row][col].light = ((col % 2 != 0 || row % 2 != 0) && (col % 2 != 1 || row % 2 != 1));
				}
			ChessGame.moveListText = "";
			filesDir = appContext.getFilesDir();
			try {	//Read last saved position or save current to file
		
				// "rwd" opens the file for reading and writing with synchronous content updates; a
				// file shorter than 15 bytes counts as having no saved position, so the standard
				// board is used.
				ChessGame.backupFile = new RandomAccessFile (new File(filesDir, "position.txt"), "rwd");
				if (ChessGame.backupFile.length() < 15) {

					setupStandardBoard();
					NewPosition.defaultBoard = 1;	//mark default board
					if (GameDatabase.position == null) NewPosition.firstStart = true;
					// An empty file gets a new record of a timestamp plus "-/", and moves.txt is
					// deleted so no old history is paired with it; otherwise the short line is
					// read back.
					if (ChessGame.backupFile.length() == 0) {
						
						GameDatabase.position = String.valueOf(GameDatabase.currentTimestamp()) + "-/";
						ChessGame.backupFile.writeBytes(GameDatabase.position);
						new File(filesDir, "moves.txt").delete();
					} else GameDatabase.position = ChessGame.backupFile.readLine();
				} else {
					
					if (GameDatabase.position == null) GameDatabase.position = ChessGame.backupFile.readLine();
					// A character other than '-' at index 12 of the saved record switches chess960
					// on.
					MainActivity.chess960 = (GameDatabase.position.charAt(12) != '-');
					// openingFromArrange skips loading the saved position once and is cleared
					// here.
					if (!MainActivity.instance.openingFromArrange) GameDatabase.loadPosition();
					else MainActivity.instance.openingFromArrange = false;
				}
				//Load color settings
				SetColors.colorFile = new RandomAccessFile (new File(filesDir, "colors.txt"), "rwd");	//Read color choice    			
				// colors.txt holds a single line; if it is empty, the current scheme is written so
				// later starts find one.
				if (SetColors.colorFile.length() > 0) CBView.colorScheme = SetColors.colorFile.readLine();
				else SetColors.colorFile.writeBytes(CBView.colorScheme);
			} catch (IOException e) {
		
				e.printStackTrace();
			}
			AppRater settings = new AppRater();
			AppRater.loadSettings();
			// If loadHistory fails with an index error, moves.txt is deleted so the next start
			// begins without that history.
			try {
				
				ChessGame.loadHistory();	//Refresh move list display
			} catch (ArrayIndexOutOfBoundsException e) {
			
				new File(filesDir, "moves.txt").delete();
			}
			// At move 0 isPaused stays set, so drawBoard skips the move highlights on the first
			// frame; drawBoard clears it afterwards.
			if (ChessGame.fullMoveNumber == 0) ChessGame.isPaused = true;
			// Slots 1 to 3 receive the engine button images of the current theme.
			for (int i = 1; i < 4; i++) engineIcons[i] = BitmapFactory.decodeResource(res, 
						res.getIdentifier("bt_engine" + (i == 1 ? "1" : (i == 2 ? "2" : "3")) + "_" + CBView.themeName, //Engine button
								"drawable", packageName));
			MainActivity.instance.updateLayout(false);
			ChessGame.awaitingPromotion = ChessGame.isTakeback = false;	//initialize
			Stockfish.sSFMove = "";	//discard
			settings.recordLaunch(appContext);
			clipIcons[0] = BitmapFactory.decodeResource(res, res.getIdentifier("bt_clip0", "drawable", packageName)); 
			clipIcons[1] = BitmapFactory.decodeResource(res, res.getIdentifier("bt_clip", "drawable", packageName));
		}
		// Reduced to the last pixel so that clip/squareSize in drawBoard yields at most 7: 680/85
		// would give an index of 8, but 679/85 gives 7.
		boardPixels = squareSize*8 - 1;
		// Eighteen two-letter keys are read, so the lists hold indexes 0-5 for the w keys, 6-11
		// for the b keys and 12-17 for the g keys, which is the layout drawBoard's index
		// arithmetic relies on; only the first 12 keys use pieceSuffix.
		for (int i = 0; i < 36; i+=2)	{	//Load piece bitmaps, scaled to the square size
			Bitmap myWhitePiece = BitmapFactory.decodeResource(res, 
					res.getIdentifier("wkwqwrwbwnwpbkbqbrbbbnbpgkgqgrgbgngp,,".substring(i, i + 2) + (i < 24 ? CBView.pieceSuffix : "55"),
							"drawable", packageName));
			// A bitmap is only rescaled when it is 2 or more pixels off the square size.
			if (Math.abs(myWhitePiece.getWidth() - squareSize) >= 2) myWhitePiece = scaleBitmap(myWhitePiece, squareSize, squareSize);
			lastBitmap = myWhitePiece;
			CBView.whiteBitmaps.add(myWhitePiece);
			Matrix m = new Matrix();
			m.postRotate(180);
			// blackBitmaps holds copies turned by 180 degrees, and drawBoard picks them whenever
			// rotated is true.
			Bitmap myBlackPiece = Bitmap.createBitmap(lastBitmap, 0, 0, lastBitmap.getWidth(), lastBitmap.getHeight(), m, false);
			CBView.blackBitmaps.add(myBlackPiece);
		}
		if (!MainActivity.instance.openingFromArrange)	{
			
			spaceBitmap = BitmapFactory.decodeResource(res, res.getIdentifier("space", "drawable", packageName));
			MainActivity.instance.loadTimerFile();	//load game setting first to support clock
			// The timer settings are a fixed-column string: fields at 0-3, 3-6, 6-9, 9-12 and
			// 12-15, elapsed times at 16-21 and 21-26, bonus minutes at 26-29 and 29-32, clock
			// mode at 33 and a last field from 35.
			String timerSettings = MainActivity.timerSettingsText;
			MainActivity.instance.timerFields[0] = timerSettings.substring(0, 3);
			MainActivity.instance.timerFields[1] = timerSettings.substring(3, 6);
			MainActivity.instance.timerFields[2] = timerSettings.substring(6, 9);
			MainActivity.instance.timerFields[3] = timerSettings.substring(9, 12);
			MainActivity.instance.timerFields[4] = timerSettings.substring(12, 15);
			MainActivity.instance.timerFields[5] = timerSettings.substring(35);
			CBTimer.courseSeconds = MainActivity.instance.parseNumber(MainActivity.instance.timerFields[0]) * 60;	//course time in seconds
			CBTimer.movesPerCourse = MainActivity.instance.parseNumber(MainActivity.instance.timerFields[1]);	//move numbers
			final int DEFSECS = MainActivity.instance.parseNumber(MainActivity.instance.timerFields[2]) * 60;
			// A zero bonus falls back to field 2; for example, " 15" there gives 15*60 = 900
			// seconds.
			CBTimer1.bonusSeconds = Integer.parseInt(timerSettings.substring(26, 29).trim()) * 60;		//bonus time in seconds
			if (CBTimer1.bonusSeconds == 0 && DEFSECS != 0) CBTimer1.bonusSeconds = DEFSECS; //set by standard
			CBTimer2.bonusSeconds = MainActivity.instance.parseNumber(timerSettings.substring(29, 32)) * 60;
			if (CBTimer2.bonusSeconds == 0 && DEFSECS != 0) CBTimer2.bonusSeconds = DEFSECS;
			CBTimer.increment = MainActivity.instance.parseNumber(MainActivity.instance.timerFields[3]);
			CBTimer.delay = MainActivity.instance.parseNumber(MainActivity.instance.timerFields[4]);
			// At most two attempts: after a bad number the tail from index 16 is replaced with
			// defaults, which parse as 0 and 0 elapsed seconds. A second failure still ends the
			// loop.
			int trials = 0;
			while (trials < 2) try {

				CBTimer1.elapsedSeconds = Integer.parseInt(timerSettings.substring(16, 21));
				CBTimer2.elapsedSeconds = Integer.parseInt(timerSettings.substring(21, 26));
				break;
			} catch (NumberFormatException nfE)	{	//Restore default values

				// The default tail also puts '1' at index 33, so clockMode becomes 1 after a
				// reset.
				timerSettings = timerSettings.substring(0, 16) + "0000000000 30 30 1 2,5,10,15,60";
				trials++;
			}
			MainActivity.clockTimer = null;
			MainActivity.instance.parseTimeSettings();
			CBTimer.clockMode = Integer.parseInt(timerSettings.substring(33, 34));
		}
		MainActivity.queenName = res.getString(R.string.Queen);	//Alerts
		MainActivity.rookName = res.getString(R.string.Rook);
		MainActivity.bishopName = res.getString(R.string.Bishop);
		MainActivity.knightName = res.getString(R.string.Knight);
		MainActivity.okButtonText = res.getString(com.tapjoy.sdk.R.string.ok);
		MainActivity.promotionTitle = res.getString(R.string.choosePromotePiece);

		// Remaining clock times are derived only after the elapsed and bonus values above are
		// loaded.
		getTimerSecs();
		ChessGame.updateMoveDisplay();
	}

	public void refresh()	{
		
		invalidate();
	}
	@SuppressLint("Recycle")
	public final void sendTouchAt(long encodedPoint)	{	// simulate a touch release at x * 100000 + y
		
		// Example: 46000660/100000 gives x = 460, and 46000660 - 46000000 gives y = 660.
		int x = (int) (encodedPoint/100000);
		instance.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), 
				SystemClock.uptimeMillis() + 100, // No touch move necessary
				MotionEvent.ACTION_UP, // MotionEvent type
				x, // X coordinate of the motion event
				(int) (encodedPoint - (100000 * x)), // Y coordinate of the motion event
				0)); // meta state
	}
	/**
	 * Uses the canvas c and the paint p that drawBoard has just set up, so it is only valid during
	 * a drawBoard pass.
	 */
	public final void drawCoordinates()	{	//Margin for coordinates
		
		int rot, halfView;
		int bottomLeftBoardX = margin + squareSize*44/100;
		halfView = viewWidth/2;
		// The extra 180-degree turn happens only when the board is rotated to a negative angle; it
		// undoes the canvas rotation so letters stay upright, and the labels are then read in
		// reverse order so they still line up with their squares.
		if (!rotated || MainActivity.boardRotation >= 0) rot = 0; 
		else {
			
			rot = -1;
			c.save();
			c.rotate(180, halfView, halfView);
		}
		for (int myFileOrRank, i = 0; i < 8; i++)	{
			
			if (rot == 0) myFileOrRank = i;
			else myFileOrRank = 8 - 1 - i;
			c.drawText("ABCDEFGH".substring(myFileOrRank, myFileOrRank + 1), bottomLeftBoardX + i * squareSize, margin*7/10, p);
			c.drawText("ABCDEFGH".substring(myFileOrRank, myFileOrRank + 1), bottomLeftBoardX + i * squareSize, MainActivity.boardSize - (margin*3/10), p);
		}
		// Rank labels are moved down by 15% of the margin relative to the file labels.
		bottomLeftBoardX +=  margin*15/100;
		for (int myFileOrRank, i = 0; i < 8; i++)	{
			
			if (rot == 0) myFileOrRank = i;
			else myFileOrRank = 8 - 1 - i;
			// Label i counts from the top, so index 0 is "8" when the board is not reversed.
			c.drawText("87654321,".substring(myFileOrRank, myFileOrRank + 1), MainActivity.boardSize - (margin*7/10), bottomLeftBoardX + i * squareSize + 5, p);
			c.drawText("87654321,".substring(myFileOrRank, myFileOrRank + 1), (margin*4/10), bottomLeftBoardX + i * squareSize + 5, p);
		}
		if (rot == -1) c.restore();
	} 
	public void applyRotation(ChessGame cb)	{	/* Force view rotation through engine button, 
												   or flip for analysis mode
												*/
		if (rotateRequested)	{
			
			// 0 and -180 swap with each other, and any other value changes sign, so 90 becomes -90
			// and back; a negative angle sets both rotated and flipView.
			if (MainActivity.boardRotation == 0) MainActivity.boardRotation = -180;
			else if (MainActivity.boardRotation == -180) MainActivity.boardRotation = 0;
			else MainActivity.boardRotation = -MainActivity.boardRotation;
			if (MainActivity.boardRotation < 0) rotated = flipView = true;
			else rotated = flipView = false;
			// The two engine button images swap places so they follow the engine's side on the
			// turned board.
			if ((!flipView && MainActivity.engineState == CBView.Side.WHITE) || (flipView && MainActivity.engineState == CBView.Side.BLACK))	{
						
				MainActivity.engineLeftButton.setImageBitmap((CBView.engineIcons[2]));
				MainActivity.engineRightButton.setImageBitmap(CBView.engineIcons[1]);
			} else if ((!flipView && MainActivity.engineState == CBView.Side.BLACK) || (flipView && MainActivity.engineState == CBView.Side.WHITE))	{
				
				MainActivity.engineLeftButton.setImageBitmap((CBView.engineIcons[1]));
				MainActivity.engineRightButton.setImageBitmap(CBView.engineIcons[2]);
			}
			// Saved under the codes that turnBoard uses, so a restart shows the board as it is.
			AppRater.saveIntSetting(2, MainActivity.boardRotation == 0 ? 0 : MainActivity.boardRotation == 90 ? 1 : MainActivity.boardRotation == -180 ? 2 : 3);
			AppRater.saveBooleanSetting(3, rotated);
			invalidate();
		} else if (analysisMode)	{
			
			// In analysis mode the board faces the side to move, and the flip is stored as setting
			// 3.
			rotated = !ChessGame.whiteToMove;
			AppRater.saveBooleanSetting(3, rotated);
			invalidate();
		}
		if (ChessGame.isCheck && ChessGame.isCheckmate) invalidate();
		if (MainActivity.clockTimer != null) CBTimer.instance.updateClock();
	} //applyRotation
	
	/**
	 * Width and height are scaled separately, so a non-square source is stretched to the exact
	 * size, without filtering.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
	
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix m = new Matrix();
	    // RESIZE THE BIT MAP
	    m.postScale(scaleWidth, scaleHeight);
	    return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
	 }
	/**
	 * Example: course 300 s and 40 s elapsed leave 260 s. With movesPerCourse 40 and
	 * fullMoveNumber 39, only CBTimer2 gets its bonus; each bonus is zeroed after use so it is
	 * added once.
	 */
	public void getTimerSecs()	{
		
		CBTimer1.remainingSeconds =  CBTimer2.remainingSeconds = CBTimer.courseSeconds;	//course (total) time
		CBTimer1.remainingSeconds -= CBTimer1.elapsedSeconds;	//subtract stored times (in seconds)
		CBTimer2.remainingSeconds -= CBTimer2.elapsedSeconds;
		if (ChessGame.fullMoveNumber >= CBTimer.movesPerCourse - 1)	{
	
			CBTimer2.remainingSeconds += CBTimer2.bonusSeconds;
			CBTimer2.bonusSeconds = 0;	//free
		}
		if (ChessGame.fullMoveNumber >= CBTimer.movesPerCourse)	{	

			CBTimer1.remainingSeconds += CBTimer1.bonusSeconds;
			CBTimer1.bonusSeconds = 0; //free
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		// Only a release while input is enabled does anything, but every event returns true, so
		// the view keeps receiving the events of each gesture.
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
		boolean up = (action == MotionEvent.ACTION_UP),
				gotSquare;
		int x = (int) event.getX(), y = (int) event.getY();
		if (up && inputEnabled)	{
			
			gotSquare = locateSquare(x, y);
			// In the two position-editing modes, the release goes to dropPieceOnSquare instead of
			// the move path.
			if (gotSquare || mode == Mode.SETPOSITION || mode == Mode.VARYPOSITION)	{
				
				if ((mode != Mode.SETPOSITION && mode != Mode.VARYPOSITION))	{
					
					// A null engineMoveText means no from square has been chosen yet.
					if (ChessGame.engineMoveText == null)	{	//first touch: from square
						
						// The history holds 14 characters per full move: a length of 28 means
						// white to move, and 35 means black.
						ChessGame.whiteToMove = ((ChessGame.historyText.length() % 14) == 0);	//check side to move
						char pieceAtFrom = squares[selRow][selCol].piece;
						if (pieceAtFrom == '\0') return true;				// Nothing to move
						if (MainActivity.bluetoothActive && !ChessGame.isTakeback)	{
						
							int pieceSymbolsIndex = ChessGame.pieceSymbols.indexOf(pieceAtFrom);
							// Over Bluetooth, taps on pieces of the peer's side are ignored, split
							// at index 5/6 of pieceSymbols by playerSide.
							if ((ChessGame.playerSide == ChessGame.PlayerSide.BLACK && pieceSymbolsIndex > 5) || 
								(ChessGame.playerSide == ChessGame.PlayerSide.WHITE && pieceSymbolsIndex < 6)) 
												return true;
						}
						awaitingPieceChoice = true;
						ChessGame.fromFile =  selCol;
						ChessGame.fromRank = selRow;
						movingPiece = pieceAtFrom;
					} else 	{	//second touch: to square
						
						ChessGame.toFile =  selCol;
						ChessGame.toRank = selRow;
					}
					// The "^" marker must be written before handleSquareTap builds the move.
					endBackAhead();
					handleSquareTap();
					return true;
				} else {
					
					dropPieceOnSquare(selRow, selCol);
			   		invalidate();
			   		awaitingPieceChoice = false;
				}
			}
		}	return true;	
	}//onTouchEvent
	/**
	 * Draws the frame, coordinates, squares, highlights and pieces on a canvas rotated by
	 * boardRotation, and advances the move animation by one frame; c and p must already be set by
	 * onDraw.
	 */
	public final void drawBoard() {	/* On-the-fly board drawing */
		
		int row, col, lastRow, startCol, endCol;
		c.save();
		c.rotate(MainActivity.boardRotation, getWidth()/2, getHeight()/2);
		Rect clip = c.getClipBounds();
	    p.setFlags(Paint.ANTI_ALIAS_FLAG);
	    p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.parseColor(colorScheme.substring(14, 21)));
		p.setStrokeWidth(margin);
		clip.set(margin/2, margin/2, viewWidth - margin/2, viewWidth - margin/2);
		c.drawRect(clip, p);
		p.setColor(Color.parseColor(colorScheme.substring(21, 28)));
		p.setStrokeWidth(borderWidth);
		clip.set(borderWidth/2, borderWidth/2, viewWidth - borderWidth/2, viewWidth - borderWidth/2); //left, top, right, bottom	
		c.drawRect(clip, p);
		// The last rectangle is the inner frame line; clip keeps this rectangle, and the visible
		// row and column range below is taken from it.
		clip.set(margin - borderWidth/2, margin - borderWidth/2, viewWidth - margin + 1, viewWidth - margin + 1); //left, top, right, bottom	
		c.drawRect(clip, p);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.parseColor(colorScheme.substring(28, 35)));
		p.setTextSize(margin*6/10);
		drawCoordinates();
		// Example with margin 20, borderWidth 2 and width 720: clip (19,19,701,701) becomes top 0
		// and bottom 679, so rows 0-7 and columns 0-7 are drawn.
		clip.top = Math.max(0, clip.top - margin);
		clip.bottom = Math.min(boardPixels, clip.bottom - margin);
		row = 7 - (clip.bottom/squareSize);
		lastRow = 7 - (clip.top/squareSize);
		clip.left = Math.max(0, clip.left - margin);
		clip.right = Math.min(boardPixels, clip.right - margin);
		startCol = clip.left/squareSize;
		endCol = (clip.right)/squareSize;
		// A key found at index 12 + 2k maps to bitmap 12 + k, and a missing key (-1) gives (11)/2
		// = 5.
		String pieces = getResources().getString(R.string.sPieces);
		String whiteSquares = colorScheme.substring(0, 7),
			   blackSquares = colorScheme.substring(7, 14);
		final Rect deviceSquare = new Rect(),
					oldDeviceSquare = new Rect(),
					oldHighlight = new Rect();
		for (; row <= lastRow; row++)
			for (col = startCol; col <= endCol; col++)	{		//Draw visible squares
				
			    p.setColor(Color.parseColor(squares[row][col].light ? whiteSquares : blackSquares));
				deviceSquare.left = squares[row][col].x;
				deviceSquare.right = squares[row][col].x + squareSize;
				deviceSquare.top = squares[row][col].y;
				deviceSquare.bottom = squares[row][col].y + squareSize;
				oldHighlight.left = deviceSquare.left + highlightInset;
				oldHighlight.right = deviceSquare.right - highlightInset;
				oldHighlight.top = deviceSquare.top + highlightInset;
				oldHighlight.bottom = deviceSquare.bottom - highlightInset;
				c.drawRect(deviceSquare, p);
			
		// Draw highlighted from square:
				boolean fromSq = row == ChessGame.fromRank && col == ChessGame.fromFile;
				// The from-square border is drawn only when the move was accepted, the board is
				// not paused and the history is not empty.
				if (fromSq && !ChessGame.moveRejected && (!ChessGame.isPaused) && (ChessGame.historyText.length() != 0))	{
					
					// oldDeviceSquare keeps this rectangle so the border can be drawn again at the
					// end of the animation.
					oldDeviceSquare.set(oldHighlight);	//kept for the end of the animation
					p.setStyle(Paint.Style.STROKE);
					p.setColor(Color.parseColor("#9afff0"));
					p.setStrokeWidth(highlightWidth);
					c.drawRect(oldHighlight, p);	// draw square border in new color
					p.setStyle(Paint.Style.FILL);	// restore style for bitmaps
				}
				// While a selection is open or a move was rejected, the from square shows its "g"
				// image or its current piece; continue skips the normal piece drawing, except in
				// END_POSITIONING.
				if (fromSq && (ChessGame.engineMoveText != null || ChessGame.moveRejected))	{	// selected piece or rejected move
					
					String pieceKey;
					if (ChessGame.moveRejected)	pieceKey = "" + squares[ChessGame.fromRank][ChessGame.fromFile].piece;
					else pieceKey = "g" + (squares[ChessGame.fromRank][ChessGame.fromFile].piece == '\0'? 'P' : Character.toUpperCase(squares[ChessGame.fromRank][ChessGame.fromFile].piece));
					int index = pieces.indexOf(pieceKey);
					// Example: a key at index 16 gives (16 + 12)/2 = bitmap 14.
					if (index > 11 || index == -1) index = (pieces.indexOf(pieceKey) + 12)/2;	//make colored pic, otherwise current
					lastBitmap = (!rotated ? CBView.whiteBitmaps : CBView.blackBitmaps).get(index);
					c.drawBitmap(lastBitmap, deviceSquare.left, deviceSquare.top, p);	//colored piece
					if (mode != Mode.END_POSITIONING) continue;
				}
					boolean movedPiece = row == ChessGame.toRank && col == ChessGame.toFile;	
					// In BACK_AHEAD an empty target square is still visited so its highlight is
					// drawn.
					if (squares[row][col].piece != '\0' ||
										movedPiece && mode == Mode.BACK_AHEAD)	{
						
						if (movedPiece && (!ChessGame.isPaused))	{
							
							if (ChessGame.historyText.length() != 0)	{
								
								p.setStyle(Paint.Style.STROKE);
								p.setColor(Color.parseColor("#9afff0"));
								p.setStrokeWidth(highlightWidth);
								c.drawRect(oldHighlight, p);	// draw square border in new color
								p.setStyle(Paint.Style.FILL);	// restore style for bitmaps
							}
							// An empty target square gets only the highlight.
							if (squares[row][col].piece == '\0') continue;
						}
						String pieceToShow = null;
						if (movedPiece && ChessGame.isPaused) pieceToShow = "" + squares[row][col].piece;
						choosePiece: {
							
							// takenPiece stays on the target square until the moving piece is one
							// frame from arriving.
							if (movedPiece && animation.takenPiece > '\0' && animation.step < animation.steps - 1)
								pieceToShow = "" + animation.takenPiece;	// piece stays visible until the animation arrives
							else {
								
								if (movedPiece) {
									
									String moveText = ChessGame.engineMoveText;
									// In a normal game the target square stays empty while the
									// animation runs, unless the history was just loaded; the
									// loaded flag is used up here.
									if ((moveText == null || moveText.length() >= 4) && !ChessGame.isPaused && movingPiece != '\0'
											&& !ChessGame.moveRejected && !selectionPending && !takeBackPending && !flipPending
											&& mode == Mode.GAME && animation.running)	{	// target of the running animation stays empty
										
										if (ChessGame.HistoryState.loaded)	{
											
											pieceToShow = "" + squares[row][col].piece;
											ChessGame.HistoryState.loaded = false;
										}
										break choosePiece;
									}
								}
								pieceToShow = "" + squares[row][col].piece;
							}
						}
						// END_POSITIONING shows the selected piece's "g" image once and then
						// returns to GAME.
						if (mode == Mode.END_POSITIONING && awaitingPieceChoice && fromSq)	{
							
							char shownPiece = squares[row][col].piece;
							// '`' is the character just before 'a', so lower-case letters are
							// shifted by 32 to their capitals.
							if (squares[row][col].piece > '`') shownPiece -= 32;
							pieceToShow = "g" + shownPiece;
							mode = Mode.GAME;
							awaitingPieceChoice = false;
						}
						if (pieceToShow != null && pieceToShow.length() > 0) {
							
							int index = pieces.indexOf(pieceToShow);
							if (index > 11 || index == -1) {
								
								index += 12;
								index /= 2;
							}
							int trueRow, trueCol;
							// King positions are stored in board terms: at negative rotations row
							// and column are mirrored first.
							if (MainActivity.boardRotation >= 0)	{
								
								trueRow = row;
								trueCol = col;
							} else {
								
								trueRow = 7 - row;
								trueCol = 7 - col;
							}
							// The keys "0" and "1" draw no bitmap.
							if (!"01".contains(pieceToShow)) {
								
								lastBitmap = (!rotated ? CBView.whiteBitmaps : CBView.blackBitmaps).get(index);
								c.drawBitmap(lastBitmap, deviceSquare.left, deviceSquare.top, p);
							}
							if (pieceToShow == "K") {
							
									ChessGame.whiteKingRank = trueRow;	//mark king position
									ChessGame.whiteKingFile =  trueCol;
							} else if (pieceToShow == "k") {
									
									ChessGame.blackKingRank = trueRow;
									ChessGame.blackKingFile =  trueCol;
							}
						}							
					}				
				} //non-empty board square 
	/*
	 *	Animate game piece:							
	 */
	if (animation.animPiece != '\0' && animation.running && (animation.step <= animation.steps))	{
	
		// On the last frame the piece snaps to the exact target corner, which absorbs the rounding
		// lost in stepX and stepY.
		if (animation.step == animation.steps)	{	//Finish
			
			animation.drawX = squares[ChessGame.toRank][ChessGame.toFile].x;
			animation.drawY = squares[ChessGame.toRank][ChessGame.toFile].y;
			// The override wins; otherwise a castling move in BACK_AHEAD takes its piece from the
			// from square, and any other move from the target square.
			animation.animPiece = animation.pieceOverride == '\0'
					? (mode == Mode.BACK_AHEAD && MainActivity.castlingMove ? 
							squares[ChessGame.fromRank][ChessGame.fromFile] : squares[ChessGame.toRank][ChessGame.toFile]).piece
					: animation.pieceOverride;
			MainActivity.castlingMove = false;
			animation.takenPiece = animation.pieceOverride = '\0';	//ready for new piece
			animation.running = false;
			// The from-square border recorded earlier in this pass is drawn again after the last
			// frame.
			if (ChessGame.historyText.length() != 0)	{
				
				p.setStyle(Paint.Style.STROKE);
				p.setColor(Color.parseColor("#9afff0"));
				p.setStrokeWidth(highlightWidth);
				c.drawRect(oldDeviceSquare, p);	// draw square border in new color
				p.setStyle(Paint.Style.FILL);	// restore style for bitmaps
			}
			// If the engine owns the side now to move, the reply is requested at once, with
			// engineState 4 making onDraw play it.
			if ((MainActivity.engineState == Side.WHITE && ChessGame.whiteToMove) || (MainActivity.engineState == Side.BLACK && !ChessGame.whiteToMove) || engineOnlyMode)	{
				
				engineStage = 0;
				ChessGame.isTakeback = true;
				engineState = 4;
				MainActivity.stockfish.doEngineMove();
				// With checkmate or no legal move, the engine state falls back to idle.
				if (ChessGame.isCheckmate || Stockfish.sSFMove.equals("bestmove (none)")) engineState = 3;	// no move to replay
			}
			if (ChessGame.isCheckmate)	MainActivity.instance.showCheckmateToast();
			else if ( Stockfish.sSFMove.equals("bestmove (none)"))	{
			
				Toast msg = Toast.makeText(appContext, getResources().getString(R.string.stalemate), Toast.LENGTH_SHORT);
				msg.setGravity(Gravity.CENTER, 0, 0);
				msg.show();
				Stockfish.sSFMove = "";
			}
			inputEnabled = true;	//re-enter waiting mode
		} else animation.step++;
		// The moving piece is drawn on every frame, including the final one.
		String animKey = "" + animation.animPiece;
		int index = pieces.indexOf(animKey);
		if (index > 11 || index == -1) index = (pieces.indexOf(animKey) + 12)/2;	// make colored pic
		lastBitmap = (!rotated ? CBView.whiteBitmaps : CBView.blackBitmaps).get(index);
		c.drawBitmap(lastBitmap, animation.drawX, animation.drawY, p);	//colored piece
		if (animKey == "K") {
		
				ChessGame.whiteKingRank = ChessGame.toRank;	//mark king position
				ChessGame.whiteKingFile =  ChessGame.toFile;
		} else if (animKey == "k") {
			
				ChessGame.blackKingRank = ChessGame.toRank;
				ChessGame.blackKingFile =  ChessGame.toFile;
		}
		// With resumeAfterAnim set, input is also enabled on the frame that reaches the last step.
		if (resumeAfterAnim && animation.step == animation.steps) inputEnabled = true;
	}
	// These one-frame flags and isPaused are cleared, so highlights return on the next draw.
	flipPending = takeBackPending = selectionPending = false;
	c.restore();
	ChessGame.isPaused = false;
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		
		if (needContext)	{
			
			appContext = getContext();
			needContext = false;
		}
		c = canvas;
		// Nothing is drawn before initBoard has laid out the squares.
		if (squareSize == 0) return;	//board not initialized yet
		drawBoard();
		if (animation.running)	{	//next animation step
			
			animation.drawX += animation.stepX;
			animation.drawY += animation.stepY;
			try {
				
				// Example: a one-square move uses delays[0] = 108 ms per frame, and a seven-square
				// move uses 0 ms; a zero-length move indexes -1, which is caught, so no sleep
				// happens; invalidate then asks for the next frame.
				Thread.sleep(animation.delays[animation.steps / 4 - 1]);
			} catch (ArrayIndexOutOfBoundsException e) {
				
				e.printStackTrace();
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			invalidate();
		} else if (engineMovePending)	{
			
			MainActivity.stockfish.doEngineMove();
			instance.animateEngineMove();
			engineMovePending = false;
		} else if (MainActivity.engineState == Side.INACTIVE && !engineOnlyMode && engineState != 2 &&
				(!MainActivity.bluetoothActive || ChessGame.playerSide != ChessGame.PlayerSide.WHITE || !ChessGame.whiteToMove) &&
					 (ChessGame.playerSide != ChessGame.PlayerSide.BLACK || ChessGame.whiteToMove)) {
		
			// Side to move and move number are recomputed from the history length only when no
			// selection, promotion or other mode is active.
			if (ChessGame.engineMoveText == null && mode == Mode.GAME && !ChessGame.awaitingPromotion)	{	
				
				ChessGame.whiteToMove = ((ChessGame.historyText.length() % 14) == 0);
				ChessGame.fullMoveNumber = ChessGame.historyText.length()/14;
			}
		} else if (!ChessGame.isTakeback && !MainActivity.bluetoothActive) {
			
			// A user move has just finished; the engine replies if it owns the side to move (in
			// engine-only mode the test is reversed), otherwise after stage 1 the move number is
			// refreshed.
			if (engineStage > 0)	{
				
				if ((!ChessGame.isCheckmate &&  (!engineOnlyMode && ((MainActivity.engineState == Side.WHITE && ChessGame.whiteToMove)
							|| (MainActivity.engineState == Side.BLACK && !ChessGame.whiteToMove) ))) ||
							(engineOnlyMode && ((MainActivity.engineState == Side.WHITE && !ChessGame.whiteToMove)
							|| (MainActivity.engineState == Side.BLACK && ChessGame.whiteToMove) ))) {	//engine to move
				
					MainActivity.stockfish.doEngineMove();
					// Chars 9 and up of "bestmove (none)" are "(none)", so no animation is started
					// when there is no move.
					if (!Stockfish.sSFMove.substring(9).equals("(none)")) animateEngineMove();
				} else if (engineStage == 1) ChessGame.fullMoveNumber = ChessGame.historyText.length() / 14;
				engineStage = 0;
			}
		}
		else switch (engineState) {
		
			// animateEngineMove has already tapped the from square; this tap on the target
			// completes the move through handleSquareTap.
			case 0: // touch the target square of the engine move
				
				// substring(11) starts at the target square, and encodeSquare reads only its first
				// two characters, so a promotion letter after it does not matter.
				sendTouchAt(encodeSquare(Stockfish.sSFMove.substring(11)));
				engineState = 3;
				if (MainActivity.bluetoothActive) { ChessGame.isTakeback = false; invalidate(); }	// the peer's move is played (a promotion is not yet redrawn); taps are the user's again
				// If the engine is still to move, the state moves to 1 so the next draw fetches
				// another engine move.
				if ((MainActivity.engineState == CBView.Side.WHITE && !ChessGame.whiteToMove) || 
						(MainActivity.engineState == CBView.Side.BLACK && ChessGame.whiteToMove) || engineOnlyMode)	{
					
					ChessGame.isTakeback = false;
					engineState = 1;
					engineOnlyMode = false;
					if (ChessGame.awaitingPromotion)	{
			 					
			 			engineStage = 1;
			 			ChessGame.awaitingPromotion = false;
			 		}
				}
				break;
			case 1:	// get engine move and touch its from square
				
				Stockfish.sSFMove = "";
				MainActivity.stockfish.doEngineMove();
				// Characters 9-10 of the reply are the from square, right after the "bestmove "
				// prefix.
				sendTouchAt(encodeSquare(Stockfish.sSFMove.substring(9, 11)));
				engineState = 3;
				break;
			case 2:
				
				// animateEngineMove sets engineState to 0, so the next draw taps the target
				// square.
				animateEngineMove();
				if (!MainActivity.bluetoothActive)	{
					
					if (ChessGame.whiteToMove && MainActivity.boardRotation != -90 ||
							!ChessGame.whiteToMove && MainActivity.boardRotation == -90) MainActivity.engineLeftButton.setImageBitmap(engineIcons[1]);
					else MainActivity.engineRightButton.setImageBitmap(engineIcons[1]);
				}
				break;
			case 3:	// default
				
				// Over Bluetooth, side to move and move number follow the history, at 14
				// characters per full move.
				if (MainActivity.bluetoothActive) 	{
					
					int i = ChessGame.historyText.length();
					ChessGame.whiteToMove = ((i % 14) == 0);	// check
					ChessGame.fullMoveNumber = i/14;
				}
				ChessGame.isTakeback = false;
				break;
			case 4:	
				
				animateEngineMove();
				sendTouchAt(encodeSquare(Stockfish.sSFMove.substring(11)));
				engineState = 3;
				ChessGame.isTakeback = false;
				// The state ends at 1, so the following draw fetches the next engine move.
				engineState = 1; 
				engineOnlyMode = false;
				if (ChessGame.awaitingPromotion)	{
						
					 engineStage = 1;
					 ChessGame.awaitingPromotion = false;
				}
				break;
		}
		MainActivity.drawRequested = false;
		// Stored only once the animation has stopped, so it reflects the settled position.
		if (!animation.running) MainActivity.lastWhiteToMove = ChessGame.whiteToMove;
	} /* onDraw() */

	@SuppressLint("DrawAllocation")
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = this.getMeasuredWidth();
		// Example: i = 0 gives 504/4 - 18 = 108, i = 1 gives 45, i = 2 gives 24, and i = 6 gives
		// 0, so longer moves get shorter frames.
		if (squareSize == 0) {
			
			initBoard();
			for (int i = 0; i < 7; i++) //Animation step delays
				animation.delays[i] = 504/(4*(i+1)) - 18;
		}	
	}

	public final boolean locateSquare(int x, int y) {	//Find out by canvas coordinates

		boolean gotSquare = false;

		// The search uses the unrotated pixel grid; the outer loop stops once a square is found.
		for (int i = 0; i < 8 && !gotSquare; i++) 
			for (int j = 0; j < 8; j++) {
				
				int bottomLeftBoardX = squares[i][j].x;
				int bottomLeftBoardY = squares[i][j].y;
				if (x >= bottomLeftBoardX && x < bottomLeftBoardX + squareSize &&
						y >= bottomLeftBoardY&& y < bottomLeftBoardY + squareSize) {
								
					hitRow = i;
					hitCol = j;
					gotSquare = true;
					break;
				}
			} // for
		if (gotSquare) 	{
			
			// Screen squares are mapped back to board squares; for example, at -180 a hit at (0,0)
			// selects (7,7), and at 90 a hit at (2,5) selects row 5, col 5.
			switch (MainActivity.boardRotation)	{

				case -180:
					selRow = 7 - hitRow;
					selCol = 7 - hitCol;
					break;

				case 90:
					selRow = hitCol;
					selCol = 7 - hitRow;
					break;

				case -90:
					selRow = 7 - hitCol;
					selCol = hitRow;
					break;
					
				default:
					selRow = hitRow;
					selCol = hitCol;
			} 
			return true;
		}
		return false;
	}

	/**
	 * Parses the reply after its 9-character "bestmove " prefix, stores from and to squares and
	 * the moving piece, and taps the from square; engineState 0 makes the next onDraw tap the
	 * target.
	 */
	public void animateEngineMove()	{	// play the move found by the engine

		// isTakeback marks the move as engine-driven, which lets handleSquareTap append the
		// engine's promotion piece.
		ChessGame.isTakeback = true;
		String move = Stockfish.sSFMove;
		if (move == null) return;
		move = move.substring(9);
		if (!move.equals("(none)") && move.length() >= 4)	{
		
			ChessGame.fromFile = "abcdefgh".indexOf(move.charAt(0));
			ChessGame.fromRank = Character.getNumericValue(move.charAt(1)) - 1;
			ChessGame.toFile = "abcdefgh".indexOf(move.charAt(2));
			ChessGame.toRank = Character.getNumericValue(move.charAt(3)) - 1;
			movingPiece = squares[ChessGame.fromRank][ChessGame.fromFile].piece;
			engineState = 0;
			sendTouchAt(encodeSquare(Stockfish.sSFMove.substring(9, 11)));
			// Playing an engine move while browsing first writes the "^" marker and returns to
			// GAME.
			if (mode == Mode.BACK_AHEAD)	{
				
				ChessGame.appendMove ("^");
				mode = Mode.GAME; //no move after backAhead!
			}
			ChessGame.awaitingPromotion = false;
		}
	}
	/**
	 * A first tap builds the start of engineMoveText; a second tap completes it, lets ChessGame
	 * check it, and starts the animation or clears the selection.
	 */
	public final void handleSquareTap()	{
		
		if (ChessGame.engineMoveText == null) { // First, from square
			
			engineStage = 0;
			if (!engineOnlyMode && (MainActivity.engineState == Side.WHITE && !ChessGame.whiteToMove || MainActivity.engineState == Side.BLACK
								&& ChessGame.whiteToMove ||	MainActivity.engineState == Side.INACTIVE && ChessGame.playerSide == ChessGame.PlayerSide.NULL)) {
							
				ChessGame.isTakeback = false;
			}
			// The piece must belong to the side to move (capitals for white, lower case for
			// black); otherwise engineMoveText stays null and the tap selects nothing.
			if (ChessGame.whiteToMove && movingPiece < 'Z' || !ChessGame.whiteToMove && movingPiece > 'a') {

				invalidate();
				// Example: a white knight on g1 gives "Ng1", and a pawn on e2 gives just "e2".
				ChessGame.engineMoveText = (movingPiece == 'P' || movingPiece == 'p' ? "" : "" + movingPiece); 		// No pawn letter
				ChessGame.engineMoveText += "abcdefgh".charAt(ChessGame.fromFile) + "12345678".substring(ChessGame.fromRank, ChessGame.fromRank + 1);
			}
			ChessGame.moveRejected = false;
			
		} else { // Second, to square 
		
			// Example: "Ng1" plus a tap on f3 becomes "Ng1f3".
			ChessGame.engineMoveText += "abcdefgh".substring(ChessGame.toFile, ChessGame.toFile + 1) +
					"12345678".substring(ChessGame.toRank, ChessGame.toRank + 1);
			animation.animPiece = squares[ChessGame.fromRank][ChessGame.fromFile].piece;
			// A 14-character reply such as "bestmove e7e8q" carries the promotion letter at index
			// 13; it stays lower case for a black pawn and becomes upper case otherwise.
			if (ChessGame.isTakeback && Stockfish.sSFMove.length() == 14)	{	// promotion piece of the engine move
				
				ChessGame.awaitingPromotion = true;
				ChessGame.engineMoveText += movingPiece == 'p' ? Stockfish.sSFMove.charAt(13) : Stockfish.sSFMove.substring(13).toUpperCase();							
			}
			// Input stays off until the animation ends; constructing ChessGame with true checks
			// the move and sets moveRejected.
			inputEnabled = false;
			ChessGame game = new ChessGame(this, true);
			if (!ChessGame.moveRejected)	{
			
				final int dx = squares[ChessGame.toRank][ChessGame.toFile].x - squares[ChessGame.fromRank][ChessGame.fromFile].x,
					dy = squares[ChessGame.toRank][ChessGame.toFile].y - squares[ChessGame.fromRank][ChessGame.fromFile].y;
				applyRotation(game);	
				// Example: g1 to f3 has distance max(1, 2) = 2, so 8 steps; with squareSize 85, dx
				// = -85 and dy = -170 give stepX -10 and stepY -21, truncated toward zero.
				animation.steps = 4 * Math.max(Math.abs(ChessGame.toFile - ChessGame.fromFile), Math.abs(ChessGame.toRank - ChessGame.fromRank))	/* distance */;
				animation.step = 0;
				animation.running = true;
				if (animation.steps > 0)	{
					
					animation.stepX = dx / animation.steps;
					animation.stepY = dy / animation.steps;
				}
				else {
					
					animation.stepX = dx;
					animation.stepY = dy;
				}
				// The first frame is already one step away from the from square.
				animation.drawX = squares[ChessGame.fromRank][ChessGame.fromFile].x + animation.stepX;
				animation.drawY = squares[ChessGame.fromRank][ChessGame.fromFile].y + animation.stepY;
				if (ChessGame.awaitingPromotion && ChessGame.isTakeback) {
					
					animation.pieceOverride = Stockfish.sSFMove.charAt(13);
					// Subtracting 32 turns the lower-case promotion letter into its capital.
					if (!ChessGame.whiteToMove) animation.pieceOverride -= 32;
					ChessGame.engineMoveText = null;
					invalidate();
				}
				else engineStage = 1;
			} else { 
				
				// After a rejected move, input returns and the selection is dropped.
				inputEnabled = true;
				ChessGame.engineMoveText = null;
				invalidate(); //avoid highlight
			}
		}
	}
	/**
	 * An empty square receives the piece currently selected in NewPosition; an occupied square is
	 * emptied, and its piece becomes the selection by clicking the matching palette button.
	 */
	public final void dropPieceOnSquare(int row, int col)	{ // in edit mode
		
		if (squares[row][col].piece == '\0')	{	//tap on empty square
			
			squares[row][col].piece = NewPosition.selectedPiece;
		} else {	//select the tapped piece and remove it from the square
		
			NewPosition.selectedPiece = squares[row][col].piece;
			// Any piece letter not listed here selects the black pawn button.
			if (NewPosition.selectedPiece =='K') NewPosition.whiteKingButton.performClick();
			else if (NewPosition.selectedPiece == 'Q') NewPosition.whiteQueenButton.performClick(); 
			else if (NewPosition.selectedPiece == 'R') NewPosition.whiteRookButton.performClick(); 
			else if (NewPosition.selectedPiece == 'B') NewPosition.whiteBishopButton.performClick();
			else if (NewPosition.selectedPiece == 'N') NewPosition.whiteKnightButton.performClick();
			else if (NewPosition.selectedPiece == 'P') NewPosition.whitePawnButton.performClick();
			else if (NewPosition.selectedPiece =='k') NewPosition.blackKingButton.performClick();
			else if (NewPosition.selectedPiece == 'q') NewPosition.blackQueenButton.performClick(); 
			else if (NewPosition.selectedPiece == 'r') NewPosition.blackRookButton.performClick(); 
			else if (NewPosition.selectedPiece == 'b') NewPosition.blackBishopButton.performClick();
			else if (NewPosition.selectedPiece == 'n') NewPosition.blackKnightButton.performClick();
			else NewPosition.blackPawnButton.performClick(); 
			squares[row][col].piece = '\0';
		}
	}
	/**
	 * drawBoard shows this piece on the target square until the moving piece is one frame from
	 * arriving.
	 */
	public void setAnimTakenPiece(char piece) {	// piece shown on the target square during the animation

		animation.takenPiece = piece; 
	}
}
