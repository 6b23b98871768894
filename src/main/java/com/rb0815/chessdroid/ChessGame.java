/*
 * Holds the whole game state in static fields, checks and plays a move entered on the board, and
 * keeps the move history as a string of 7-character records mirrored in the file moves.txt. The
 * constructor takes fromRank/fromFile/toRank/toFile and CBView.movingPiece, fills MovePath through
 * computeDeltas and asks one inner move class whether the piece may move that way. It then plays
 * the move on CBView.squares, tests its own king with collectAttackers and takes the move back. If
 * the king is safe, ExecuteMove plays it for real and appendMove writes the record. loadHistory,
 * stepHistory, redoMove and undoMove replay those records, and updateMoveDisplay shows the result.
 */
package com.rb0815.chessdroid;

import android.graphics.Color;
import android.graphics.Rect;

import com.rb0815.chessdroidfree.R;
import ph.BoardCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

// Board state, move validation and move history of the current game.
public class ChessGame {

	/**
	 * Index 0 is the queen side (king to file 2, rook from rookFiles[0]) and index 1 the king
	 * side; true means that right is used or lost, and castlePathSafe then refuses castling to
	 * that side.
	 */
	static public boolean[] whiteCastleFlags = { false, false };
	static public boolean[] blackCastleFlags = { false, false };
	static public boolean isCheck;
	static public boolean isCheckmate;
	static public boolean moveRejected;
	static public boolean isTakeback;
	static public boolean extraFlag;
	/**
	 * Length of historyText when stepHistory first entered BACK_AHEAD mode; stepping ahead stops
	 * there.
	 */
	static public int historyEnd;
	/**
	 * Mark written as a record's seventh character: '(' or ')' for a lost queen-side or king-side
	 * right, '*' for both, and '[' or ']' when such a loss comes with check.
	 */
	static public char castleMark;
	/**
	 * Piece taken by the last move, or '\0'. After a Chess960 castle it holds '0' or '1' instead,
	 * which becomes the record's sixth character and tells redoMove and undoMove which side was
	 * castled.
	 */
	static public char capturedPiece;
	/**
	 * Pawn removed by an en passant capture; while it is set, ExecuteMove reports it as the
	 * captured piece and appendMove ends the record with '~', '@' or '^'.
	 */
	static public char enPassantPiece;
	static public PawnMove pendingPawnMove;
	static public int fromRank;
	static public int fromFile;
	static public int toRank;
	static public int toFile;
	static public int extraCount;
	static public int fullMoveNumber;
	/**
	 * Character offset in historyText of the position shown on the board; a multiple of 7 except
	 * while a promotion record is half written.
	 */
	static public int historyPos;
	static public int whiteKingFile;
	static public int whiteKingRank;
	static public int blackKingFile;
	static public int blackKingRank;
	/**
	 * File the king starts on in Chess960; undoMove puts the king back there, and castle960 and
	 * castlePathSafe clear it or walk from it.
	 */
	static public int kingStartFile;
	/**
	 * Text of the move being made, read as four coordinate characters that are preceded by a piece
	 * letter when the text is longer than four (requestEngineMove and appendMove cut it that way).
	 */
	static public String engineMoveText;
	static public String lastNotation;
	/**
	 * Space-separated move texts of the game, rebuilt by loadHistory and cut back on takeback and
	 * on '^' truncation.
	 */
	static public String moveListText;
	/**
	 * The last record applied to the board; its seventh character decides the check and mate
	 * flags, and its first four characters are matched for en passant.
	 */
	static public String currentMoveText;
	static public char pendingPiece;
	static public RandomAccessFile extraFile;
	static public RandomAccessFile historyFile;
	static public RandomAccessFile backupFile;
	static public boolean isPaused;
	static public int halfMoveClock;
	/**
	 * Recomputed from historyText in many places: an even number of 7-character records (length %
	 * 14 == 0) means white is to move.
	 */
	static public boolean whiteToMove;
	static public boolean awaitingPromotion;
	static public boolean castled;
	/**
	 * All records of the game in order, white and black alternating, so 14 characters make one
	 * full move; when black moves first, a leading "......." record fills white's slot.
	 */
	static public String historyText = "";
	/**
	 * Indices 0-5 are white pieces and 6-11 black, so comparing indexOf with 6 tells the colour of
	 * a square's piece.
	 */
	static public String pieceSymbols = "KQRBNPkqrbnp";
	static public PlayerSide playerSide = PlayerSide.NULL;
	/**
	 * Holds the four-character pawn move while the promotion piece is chosen; while it is
	 * non-empty, appendMove treats the three-character tail from commitPawnMove as a coordinate
	 * move.
	 */
	static public String promotionMove = "";
	static public Rect rect = new Rect();
	/**
	 * Start files of the queen-side (index 0) and king-side (index 1) rooks, read for Chess960
	 * castling and when a castle has to be undone.
	 */
	static public int[] rookFiles = new int[2];

	/**
	 * Checks a user move and plays it when it is legal. On success the board, the king squares,
	 * the castle flags and the history are updated, and isCheck says whether the opponent is now
	 * in check. On failure moveRejected is set and engineMoveText is cleared. When the move is not
	 * valid for the side to move and isTakeback is set, the last move is taken back instead.
	 */
	public ChessGame(
		BoardCallback callback,
		boolean bCalledFromUser)
	{
		boolean bCanMove;
		
		ChessGame.moveRejected = false;
		
		ChessGame.castleMark = ' ';
		
		// With bCalledFromUser false, only the two resets above run; no move is tested or played.
		if( bCalledFromUser == false ) return;
		
		if( isMoveValid() == true )
		{
			boolean[] bOldCastleFlags = { false, false };
			
			ChessGame.castled = false;
			ChessGame.lastNotation = " -";
			
			// Every piece test below reads the deltas and distances that computeDeltas stores in
			// MovePath.
			computeDeltas();

			if( MovePath.fileDistance == 0 && MovePath.rankDistance == 0 ) return; // Move not allowed...

			// Check if a piece is allowed to move this way...first get the piece
			char cMovePiece;
			
			cMovePiece = CBView.movingPiece;
			// Black letters become upper case by subtracting 32 (for example 'n', 110, becomes
			// 'N', 78), so one switch covers both colours.
			if( cMovePiece >= 'a' ) cMovePiece -= 32;
			
			bCanMove = false;
			// A letter that matches no case leaves bCanMove false, so the move is rejected at the
			// end.
			switch( cMovePiece )
			{
			case 'B':
				BishopMove bm = new BishopMove();
				
				bCanMove = BishopMove.test( bm );
				break;
				
			case 'K':
				KingMove km = new KingMove();
				
				// A king move that passes KingMove uses up every castling right still held: '*'
				// when both were open, otherwise the one left. The old flags are kept so they can
				// be restored if the move leaves the king in check.
				if( KingMove.test( km ) == true )
				{
					if( ChessGame.whiteToMove == true )
					{
						if( ChessGame.whiteCastleFlags[0] == false || ChessGame.whiteCastleFlags[1] == false )
						{
							// Remember old flags
							bOldCastleFlags[0] = ChessGame.whiteCastleFlags[0];
							bOldCastleFlags[1] = ChessGame.whiteCastleFlags[1];
							
							// If NO castle flag is set, mark BOTH...otherwise only ONE
							if( ChessGame.whiteCastleFlags[0] == false && ChessGame.whiteCastleFlags[1] == false )
							{
								ChessGame.whiteCastleFlags[0] = true;
								ChessGame.whiteCastleFlags[1] = true;
								ChessGame.setCastleMark( '*' );
							}
							else if( ChessGame.whiteCastleFlags[0] == true )
							{
								ChessGame.setCastleMark( ')' );
								ChessGame.whiteCastleFlags[1] = true;
							}
							else
							{
								ChessGame.setCastleMark( '(' );
								ChessGame.whiteCastleFlags[0] = true;
							}
						}
					}
					else
					{
						if( ChessGame.blackCastleFlags[0] == false || ChessGame.blackCastleFlags[1] == false )
						{
							// Remember old flags
							bOldCastleFlags[0] = ChessGame.blackCastleFlags[0];
							bOldCastleFlags[1] = ChessGame.blackCastleFlags[1];
							
							// If NO castle flag is set, mark BOTH...otherwise only ONE
							if( ChessGame.blackCastleFlags[0] == false && ChessGame.blackCastleFlags[1] == false )
							{
								ChessGame.blackCastleFlags[0] = true;
								ChessGame.blackCastleFlags[1] = true;
								ChessGame.setCastleMark( '*' );
							}
							else if( ChessGame.blackCastleFlags[0] == true )
							{
								ChessGame.setCastleMark( ')' );
								ChessGame.blackCastleFlags[1] = true;
							}
							else
							{
								ChessGame.setCastleMark( '(' );
								ChessGame.blackCastleFlags[0] = true;
							}
						}
					}
					
					bCanMove = true;
				}
				break;
				
			case 'N':
				KnightMove knm = new KnightMove();
				
				bCanMove = KnightMove.test( knm );
				break;
				
			case 'P':
				PawnMove pm = new PawnMove();
				
				bCanMove = PawnMove.test( pm );
				break;
				
			case 'Q':
				QueenMove qm = new QueenMove();
				
				bCanMove = QueenMove.test( qm );
				break;
				
			case 'R':
				RookMove rm = new RookMove();
				
				bCanMove = RookMove.test( rm );
				break;
			}
			
			if( bCanMove == true )
			{
				// Save pieces, move tentatively, and check validity
				CBView.Square[][] sqSquares = CBView.squares;
				// The destination piece and both king squares are saved so that the tentative move
				// below can be undone exactly.
				char cDest = sqSquares[toRank][toFile].piece;
				int nWhiteKingFile = ChessGame.whiteKingFile;
				int nWhiteKingRank = ChessGame.whiteKingRank;
				int nBlackKingFile = ChessGame.blackKingFile;
				int nBlackKingRank = ChessGame.blackKingRank;
				
				// Carry out move, adjust king position if necessary
				sqSquares[toRank][toFile].piece = sqSquares[fromRank][fromFile].piece;
				sqSquares[fromRank][fromFile].piece = '\0';

				// CBView.movingPiece keeps its case here, so only the moving side's king square is
				// moved along.
				if( CBView.movingPiece == 'K' )
				{
					ChessGame.whiteKingFile = ChessGame.toFile;
					ChessGame.whiteKingRank = ChessGame.toRank;
				}
				else if( CBView.movingPiece == 'k' )
				{
					ChessGame.blackKingFile = ChessGame.toFile;
					ChessGame.blackKingRank = ChessGame.toRank;
				}
				
				boolean bCheck;
				// All upper-case letters are below 'S' and all lower-case letters above, so this
				// tests the mover's own king; nIndex -1 with nMoveIndex 0 makes collectAttackers
				// stop at the first attacker and leave candidateMoves alone.
				if( CBView.movingPiece < 'S' )
				{
					bCheck = collectAttackers( ChessGame.whiteKingRank, ChessGame.whiteKingFile, true, -1, 0 );
				}
				else
				{
					bCheck = collectAttackers( ChessGame.blackKingRank, ChessGame.blackKingFile, false, -1, 0 );
				}
			
				bCanMove = true;
				if( bCheck == true ) // King would be in check...
				{
					// The king would stand in check, so everything the tests and the tentative
					// move changed is put back and the move is refused.
					bCanMove = false;
					
					if( CBView.movingPiece == 'K' )
					{
						ChessGame.whiteCastleFlags[0] = bOldCastleFlags[0];
						ChessGame.whiteCastleFlags[1] = bOldCastleFlags[1];
					}
					else if( CBView.movingPiece == 'k' )
					{
						ChessGame.blackCastleFlags[0] = bOldCastleFlags[0];
						ChessGame.blackCastleFlags[1] = bOldCastleFlags[1];
					}
					
					// KingMove had already moved both castling pieces, so the rook goes back to
					// its start file and the square it was moved to is cleared.
					if( ChessGame.castled == true )
					{
						int rookPiece;
						
						// Move must be invalid as the king would have
						// been in check when castled...
						if( ChessGame.whiteToMove == true )
						{
							rookPiece = 'R';
							ChessGame.whiteKingFile = ChessGame.fromFile;
						}
						else
						{
							rookPiece = 'r';
							ChessGame.blackKingFile = ChessGame.fromFile;
						}
						
						// toFile greater than fromFile means the king side: the rook returns to
						// rookFiles[1] and file 5 is emptied; otherwise it returns to rookFiles[0]
						// and file 3 is emptied.
						if( ChessGame.toFile > ChessGame.fromFile )
						{
							sqSquares[ChessGame.fromRank][ChessGame.rookFiles[1]].piece = (char)rookPiece;
							sqSquares[ChessGame.fromRank][5].piece = '\0';
						}
						else
						{
							sqSquares[ChessGame.fromRank][ChessGame.rookFiles[0]].piece = (char)rookPiece;
							sqSquares[ChessGame.fromRank][3].piece = '\0';
						}
						// Write back king...
						sqSquares[ChessGame.fromRank][ChessGame.fromFile].piece = cDest;
					}
					else
					{
						// Pieces were moved around...restore old position
						sqSquares[fromRank][fromFile].piece = sqSquares[toRank][toFile].piece;
						// Kings are the only pieces with tracked squares, so only a king move
						// needs its saved coordinates restored.
						sqSquares[toRank][toFile].piece = cDest;
						
						if( cMovePiece == 'K' )
						{
							if( ChessGame.whiteToMove == true )
							{
								ChessGame.whiteKingFile = nWhiteKingFile;
								ChessGame.whiteKingRank = nWhiteKingRank;
							}
							else
							{
								ChessGame.blackKingFile = nBlackKingFile;
								ChessGame.blackKingRank = nBlackKingRank;
							}
						}
					}
				}
				else /* Ok, legal move so far... */
				{
					ChessGame.isCheck = false;
					
					// Now restore the old position first
					sqSquares[fromRank][fromFile].piece = sqSquares[toRank][toFile].piece;
					sqSquares[toRank][toFile].piece = cDest;

					// A castle already set its marks and moved the pieces in KingMove, so
					// neither the marks below nor ExecuteMove run for it.
					if( ChessGame.castled == false )
					{
						// When castleMark is '\0', every castling right the mover still holds is
						// marked lost here.
						if( ChessGame.castleMark == '\0' ) // Not already marked
						{
							if( ChessGame.whiteToMove == true )
							{
								if( ChessGame.whiteCastleFlags[0] == false || ChessGame.whiteCastleFlags[1] == false )
								{
									// This point is reached only when at least one right is still
									// open, so equal flags mean both are open: both are marked
									// lost with '*'.
									if( ChessGame.whiteCastleFlags[0] == ChessGame.whiteCastleFlags[1] )
									{
										ChessGame.whiteCastleFlags[0] = true;
										ChessGame.whiteCastleFlags[1] = true;
										ChessGame.setCastleMark( '*' );
									}
									else if( ChessGame.whiteCastleFlags[0] == false )
									{
										ChessGame.whiteCastleFlags[0] = true;
										ChessGame.setCastleMark( '(' );
									}
									else
									{
										ChessGame.whiteCastleFlags[1] = true;
										ChessGame.setCastleMark( ')' );
									}
								}
							}
							else
							{
								if( ChessGame.blackCastleFlags[0] == false || ChessGame.blackCastleFlags[1] == false )
								{
									if( ChessGame.blackCastleFlags[0] == ChessGame.blackCastleFlags[1] )
									{
										ChessGame.blackCastleFlags[0] = true;
										ChessGame.blackCastleFlags[1] = true;
										ChessGame.setCastleMark( '*' );
									}
									else if( ChessGame.blackCastleFlags[0] == false )
									{
										ChessGame.blackCastleFlags[0] = true;
										ChessGame.setCastleMark( '(' );
									}
									else
									{
										ChessGame.blackCastleFlags[1] = true;
										ChessGame.setCastleMark( ')' );
									}
								}
							}
						}

						ExecuteMove(); // Get it done...
					}

					// Now check if opponents king would be threatened by the move
					MovePath.candidateMoves.clear();

					if( CBView.movingPiece < 'S' )
					{
						// nIndex 0 with nMoveIndex 0 collects every attacker of the opponent king
						// into candidateMoves instead of stopping at the first.
						ChessGame.isCheck = collectAttackers( ChessGame.blackKingRank, ChessGame.blackKingFile, false, 0, 0 );
						if(	ChessGame.isCheck == true )
						{
							// requestEngineMove asks the engine for a reply to the checking move
							// and sets isCheckmate when the engine reports none.
							requestEngineMove( ChessGame.blackKingRank, ChessGame.blackKingFile );						
						}
					}
					else
					{
						ChessGame.isCheck = collectAttackers( ChessGame.whiteKingRank, ChessGame.whiteKingFile, true, 0, 0 );
						if( ChessGame.isCheck == true )
						{
							requestEngineMove( ChessGame.whiteKingRank, ChessGame.whiteKingFile );
						}						
					}
					if( ChessGame.isCheck == true )
					{
						char castleMark = ChessGame.castleMark;
						// A lost castling right and a check must share one mark character, so '('
						// becomes '[' and ')' becomes ']'; loadHistory and stepHistory read both
						// of these as check.
						if( castleMark == '(' || castleMark == ')' )
						{
							ChessGame.castleMark = castleMark == '(' ? '[' : ']';
						}
					}
					
					CBView.instance.setAnimTakenPiece( ChessGame.getCapturedPiece() );
					// engineMoveText, followed by the captured piece and the mark, becomes the new
					// 7-character history record.
					appendMove( ChessGame.engineMoveText );
				}
			}
		}
		else
		{
			if( isTakeback == true )
			{
				stepHistory( -1 ); // Step back one move
				
				// stepHistory(-1) moved historyPos back by one record, so this cut removes the
				// taken-back record from the text.
				ChessGame.historyText = ChessGame.historyText.substring( 0, ChessGame.historyPos );
				
				// Neutralize the move in progress
				ChessGame.engineMoveText = null;
				
				// Remove last move text from move list
				int nLen = ChessGame.moveListText.length();
				// A trailing space is dropped first, then everything after the last remaining
				// space: "e2e4 e7e5 " becomes "e2e4 e7e5" and then "e2e4 ".
				if( nLen > 0 )
				{
					if( ChessGame.moveListText.lastIndexOf(' ') + 1 == nLen )
					{
						ChessGame.moveListText = ChessGame.moveListText.substring(0, nLen - 1);
					}
					ChessGame.moveListText = ChessGame.moveListText.substring( 0, ChessGame.moveListText.lastIndexOf(' ') + 1);
				}
				try
				{
					// The whole text is written again from offset 0, and setLength removes the
					// tail that the shorter text no longer covers.
					ChessGame.historyFile.seek( 0 );
					ChessGame.historyFile.writeBytes( ChessGame.historyText );
					ChessGame.historyFile.setLength( ChessGame.historyPos );
				}
				catch (IOException exc)
				{
					exc.printStackTrace();
				}
				
				return;
			}
			bCanMove = false;
		}
		
		if( bCanMove == false )
		{
			ChessGame.engineMoveText = null;
			ChessGame.moveRejected = true; 
		}
		
		// While a promotion piece is being chosen, the side to move must not change;
		// commitPawnMove recomputes it once the record is complete.
		if(!ChessGame.awaitingPromotion)
		{
			// Collect ChessGame state on current move
			ChessGame.whiteToMove = ChessGame.historyText.length() % 14 == 0;
			ChessGame.engineMoveText = null;
		}
	}
	
	/**
	 * Static route into collectAttackers for the inner move classes, which pass ChessGame.this as
	 * the instance.
	 */
	public static boolean checkAttackers(
		ChessGame game,
		int nRank,
		int nFile,
		boolean bWhite,
		int nIndex,
		int nMoveIndex)
	{
		return game.collectAttackers( nRank, nFile, bWhite, nIndex, nMoveIndex );
	}
	
	/**
	 * Like the other small setters here, returns its argument so the value can be used in the same
	 * expression.
	 */
	public static char setCastleMark( char cMark )
	{
		ChessGame.castleMark = cMark;
		return cMark;
	}
	
	public static boolean checkStraightPath( ChessGame game )
	{
		return game.isStraightPathClear();
	}
	
	public static boolean checkDiagonalPath( ChessGame game )
	{
		return game.isDiagonalPathClear();
	}
	
	public static char setEnPassantPiece( char cPiece )
	{
		ChessGame.enPassantPiece = cPiece;
		return cPiece;
	}
	
	public static char getCapturedPiece()
	{
		return ChessGame.capturedPiece;
	}
	
	public static char setCapturedPiece( char cPiece )
	{
		ChessGame.capturedPiece = cPiece;
		return cPiece;
	}
	
	// Reads source and destination squares of a move record, returns the
	// offset of the first square (0 for pawn moves without piece letter)
	public static int parseSquares( String sMove )
	{
		int nOffset = 1;
		// A digit at index 1 means the record starts with the from square (a pawn move); otherwise
		// index 0 is a piece letter. Files map to 0-7 and rank digits to 8-15, hence the
		// subtraction of 8: "Ng1f3" gives offset 1, fromFile 6, fromRank 0, toFile 5, toRank 2.
		if( "abcdefgh12345678 ".indexOf( sMove.charAt( 1 ) ) > 7 )
		{
			nOffset = 0;
		}
		ChessGame.fromFile = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 0 ) );
		ChessGame.fromRank = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 1 ) ) - 8;
		ChessGame.toFile = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 2 ) );
		ChessGame.toRank = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 3 ) ) - 8;
		return nOffset;
	}
	
	// Replays a move record on the board and returns its move text
	public static String redoMove( String sMove )
	{
		char cPiece = sMove.charAt( 0 );
		// A pawn record starts with its from square; white pawns move to higher ranks, so "e2e4"
		// ('2' below '4') gives 'P' and "e7e5" gives 'p'.
		if( sMove.charAt( 1 ) < '9' )
		{
			if( sMove.charAt( 1 ) < sMove.charAt( 3 ) )
			{
				cPiece = 'P';
			}
			else
			{
				cPiece = 'p';
			}
		}
		boolean bWhite = cPiece < 'S';
		String sResult;
		// '.' is the placeholder record for an unplayed white move; it changes nothing on the
		// board and returns empty text.
		if( cPiece != '.' )
		{
			if( cPiece == 'K' || cPiece == 'k' )
			{
				sResult = sMove.substring( 1, 5 );
				int chRook;
				int chKing;
				int nRank;
				if( bWhite == true )
				{
					chRook = 'R';
					chKing = 'K';
					nRank = 0;
				}
				else
				{
					chRook = 'r';
					chKing = 'k';
					nRank = 7;
				}
				if( bWhite == true )
				{
					// For a king, the source square comes from the tracked king square instead of
					// the record, and the rank stays the same for a castle.
					ChessGame.fromRank = ChessGame.toRank = ChessGame.whiteKingRank;
					ChessGame.fromFile = ChessGame.whiteKingFile;
				}
				else
				{
					ChessGame.fromRank = ChessGame.toRank = ChessGame.blackKingRank;
					ChessGame.fromFile = ChessGame.blackKingFile;
				}
				if( MainActivity.chess960 == false )
				{
					// Without Chess960, a king moving two or more files is a castle: "Ke1g1" gives
					// 'e' - 'g' = -2, so the rook goes to file 5 and the king to file 6, and the
					// files 7 and 4 are cleared.
					if( sMove.charAt( 1 ) - sMove.charAt( 3 ) < -1 )
					{
						CBView.Square[][] sqSquares = CBView.squares;
						sqSquares[nRank][5].piece = (char)chRook;
						sqSquares[nRank][6].piece = (char)chKing;
						sqSquares[nRank][7].piece = '\0';
						sqSquares[nRank][4].piece = '\0';
						if( bWhite == true )
						{
							ChessGame.whiteKingFile = 6;
						}
						else
						{
							ChessGame.blackKingFile = 6;
						}
						CBView.instance.invalidate();
						return sResult;
					}
					if( sMove.charAt( 1 ) - sMove.charAt( 3 ) > 1 )
					{
						CBView.Square[][] sqSquares = CBView.squares;
						sqSquares[nRank][3].piece = (char)chRook;
						sqSquares[nRank][2].piece = (char)chKing;
						sqSquares[nRank][4].piece = '\0';
						sqSquares[nRank][0].piece = '\0';
						if( bWhite == true )
						{
							ChessGame.whiteKingFile = 2;
						}
						else
						{
							ChessGame.blackKingFile = 2;
						}
						CBView.instance.invalidate();
						return sResult;
					}
					// An ordinary king step; toFile is set to the king's file here, and the shared
					// code below then reads all four coordinates from the record.
					ChessGame.toFile = bWhite == true ? ChessGame.whiteKingFile : ChessGame.blackKingFile;
				}
				else if( sMove.charAt( 5 ) != ' ' && sMove.charAt( 5 ) < '2' && sMove.charAt( 5 ) > '\0' )
				{
					int nRookFile;
					int nRookDest = 3;
					int nKingDest = 6;
					if( sMove.charAt( 5 ) == '0' )
					{
						nRookFile = ChessGame.rookFiles[0];
						ChessGame.toFile = nRookFile;
						nKingDest = 2;
					}
					else
					{
						nRookFile = ChessGame.rookFiles[1];
						ChessGame.toFile = nRookFile;
						nRookDest = 5;
					}
					CBView.Square[][] sqSquares = CBView.squares;
					sqSquares[nRank][ChessGame.kingStartFile].piece = '\0';
					sqSquares[nRank][nRookFile].piece = '\0';
					sqSquares[nRank][nRookDest].piece = (char)chRook;
					sqSquares[nRank][nKingDest].piece = (char)chKing;
					if( bWhite == true )
					{
						ChessGame.whiteKingFile = nKingDest;
					}
					else
					{
						ChessGame.blackKingFile = nKingDest;
					}
					CBView.instance.invalidate();
					return sResult;
				}
			}
			int nOffset;
			if( cPiece != 'P' && cPiece != 'p' )
			{
				nOffset = 1;
			}
			else
			{
				nOffset = 0;
			}
			ChessGame.fromFile = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 0 ) );
			ChessGame.fromRank = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 1 ) ) - 8;
			ChessGame.toFile = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 2 ) );
			ChessGame.toRank = "abcdefgh12345678 ".indexOf( sMove.charAt( nOffset + 3 ) ) - 8;
			// The destination first gets the moving piece; a promotion letter at index 4 then
			// replaces it.
			CBView.squares[ChessGame.toRank][ChessGame.toFile].piece = cPiece;
			if( nOffset == 0 )
			{
				sResult = sMove.substring( 0, 4 );
				if( sMove.charAt( 4 ) != ' ' )
				{
					CBView.squares[ChessGame.toRank][ChessGame.toFile].piece = sMove.charAt( 4 );
					// The promotion letter is added in lower case, so "e7e8Q" shows as "e7e8q" in
					// the move list.
					sResult = sResult + sMove.substring( 4, 5 ).toLowerCase();
				}
			}
			else
			{
				sResult = sMove.substring( 1, 5 );
			}
			CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece = '\0';
			// '~' marks an en passant capture: the passed pawn sits on rank 4 when white captured
			// and on rank 3 when black did, so callers must set whiteToMove first.
			if( sMove.charAt( 6 ) == '~' ) // En passant capture
			{
				CBView.squares[ChessGame.whiteToMove == true ? 4 : 3][ChessGame.toFile].piece = '\0';
			}
			CBView.instance.invalidate();
			// King moves update the tracked king square that check detection reads.
			if( cPiece == 'K' )
			{
				ChessGame.whiteKingRank = ChessGame.toRank;
				ChessGame.whiteKingFile = ChessGame.toFile;
			}
			else if( cPiece == 'k' )
			{
				ChessGame.blackKingRank = ChessGame.toRank;
				ChessGame.blackKingFile = ChessGame.toFile;
			}
		}
		else
		{
			sResult = "";
		}
		return sResult;
	}
	
	// Takes a move record back on the board
	public static void undoMove( String sMove )
	{
		char cPiece = sMove.charAt( 0 );
		boolean bCastle = true;
		// The same pawn and colour detection as in redoMove; bCastle starts true and is cleared
		// when a king record turns out not to be a castle.
		if( sMove.charAt( 1 ) < '9' )
		{
			if( sMove.charAt( 1 ) < sMove.charAt( 3 ) )
			{
				cPiece = 'P';
			}
			else
			{
				cPiece = 'p';
			}
		}
		boolean bWhite = cPiece < 'S';
		if( cPiece != '.' )
		{
			if( cPiece == 'K' || cPiece == 'k' )
			{
				int nRookFile = 7;
				int chRook;
				int nRank;
				int chKing;
				if( bWhite == true )
				{
					chRook = 'R';
					nRank = 0;
					chKing = 'K';
				}
				else
				{
					chRook = 'r';
					nRank = 7;
					chKing = 'k';
				}
				int nKingDest = 2;
				int nRookDest = -1;
				int nKingFile = 4;
				if( MainActivity.chess960 == false )
				{
					// Without Chess960, only the king's e-to-g and e-to-c moves are castles; the
					// old rook and king squares are cleared before both pieces are put back below.
					if( sMove.charAt( 1 ) == 'e' && sMove.charAt( 3 ) == 'g' )
					{
						CBView.Square[][] sqSquares = CBView.squares;
						sqSquares[nRank][7].piece = '\0';
						sqSquares[nRank][4].piece = '\0';
						CBView.instance.invalidate();
						nKingDest = 6;
						nRookDest = 5;
					}
					else if( sMove.charAt( 1 ) == 'e' && sMove.charAt( 3 ) == 'c' )
					{
						CBView.Square[][] sqSquares = CBView.squares;
						sqSquares[nRank][0].piece = '\0';
						sqSquares[nRank][4].piece = '\0';
						CBView.instance.invalidate();
						nRookFile = 0;
						nRookDest = 3;
					}
					else
					{
						bCastle = false;
					}
				}
				else if( sMove.charAt( 5 ) < '2' && sMove.charAt( 5 ) > '\0' )
				{
					nKingFile = ChessGame.kingStartFile;
					if( sMove.charAt( 5 ) == '0' )
					{
						nRookFile = ChessGame.rookFiles[0];
						nRookDest = 3;
					}
					else
					{
						nRookFile = ChessGame.rookFiles[1];
						nKingDest = 6;
						nRookDest = 5;
					}
					CBView.instance.invalidate();
				}
				else
				{
					bCastle = false;
				}
				
				if( bCastle == true )
				{
					// The king and rook are cleared from their castled squares and set back on
					// their start files, and the coordinates are set for callers that read them.
					ChessGame.toRank = nRank;
					ChessGame.fromRank = nRank;
					ChessGame.fromFile = nKingFile;
					ChessGame.toFile = nKingDest;
					CBView.Square[][] sqSquares = CBView.squares;
					sqSquares[nRank][nRookDest].piece = '\0';
					sqSquares[nRank][nKingDest].piece = '\0';
					sqSquares[nRank][nKingFile].piece = (char)chKing;
					sqSquares[nRank][nRookFile].piece = (char)chRook;
					// The piece now standing on the from square tells which king's file to
					// restore.
					if( sqSquares[ChessGame.fromRank][ChessGame.fromFile].piece == 'K' )
					{
						ChessGame.whiteKingFile = nKingFile;
						return;
					}
					ChessGame.blackKingFile = nKingFile;
					return;
				}
			}
			// parseSquares also sets the four coordinates for the branches below. For a promotion,
			// the case of the promoted letter tells the pawn's colour, and the captured piece or
			// an empty square goes back to the destination.
			if( parseSquares( sMove ) == 0 && sMove.charAt( 4 ) != ' ' ) // Promotion
			{
				CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece = sMove.charAt( 4 ) > 'a' ? 'p' : 'P';
				CBView.squares[ChessGame.toRank][ChessGame.toFile].piece = sMove.charAt( 5 ) != ' ' ? sMove.charAt( 5 ) : '\0';
			}
			else if( sMove.charAt( 6 ) == '~' ) // En passant capture
			{
				CBView.Square[][] sqSquares = CBView.squares;
				// stepHistory sets whiteToMove from historyPos before stepping back, so true means
				// black made this capture and a black pawn is restored.
				sqSquares[ChessGame.fromRank][ChessGame.fromFile].piece = ChessGame.whiteToMove == true ? 'p' : 'P';
				// A capture onto rank 5 came from white, so the taken black pawn returns to rank
				// 4; otherwise a white pawn returns to rank 3.
				sqSquares[ChessGame.toRank == 5 ? 4 : 3][ChessGame.toFile].piece = sMove.charAt( 5 );
				CBView.squares[ChessGame.toRank][ChessGame.toFile].piece = '\0';
			}
			else
			{
				CBView.Square[][] sqSquares = CBView.squares;
				sqSquares[ChessGame.fromRank][ChessGame.fromFile].piece = cPiece;
				sqSquares[ChessGame.toRank][ChessGame.toFile].piece = sMove.charAt( 5 ) != ' ' ? sMove.charAt( 5 ) : '\0';
			}
			CBView.Square[][] sqSquares = CBView.squares;
			// After any undone move, a king on the restored from square has its tracked
			// coordinates set again.
			if( sqSquares[ChessGame.fromRank][ChessGame.fromFile].piece == 'K' )
			{
				ChessGame.whiteKingRank = ChessGame.fromRank;
				ChessGame.whiteKingFile = ChessGame.fromFile;
			}
			else if( sqSquares[ChessGame.fromRank][ChessGame.fromFile].piece == 'k' )
			{
				ChessGame.blackKingRank = ChessGame.fromRank;
				ChessGame.blackKingFile = ChessGame.fromFile;
			}
			CBView.instance.invalidate();
		}
	}
	
	// Loads the move history and replays it on the board
	public static void loadHistory()
	{
		int nLength;
		// With bInMemory set, historyText is already loaded and is replayed without reading the
		// file.
		if( HistoryState.bInMemory == true )
		{
			nLength = ChessGame.historyText.length();
		}
		else
		{
			try
			{
				ChessGame.historyFile = new RandomAccessFile( new File( CBView.filesDir, "moves.txt" ), "rwd" );
				// An empty file means a new game with no moves; whiteToMove is overwritten from
				// the length at the end of the method.
				if( ChessGame.historyFile.length() <= 0L )
				{
					ChessGame.whiteToMove = !NewPosition.whiteToMove;
					ChessGame.fullMoveNumber = 0;
					nLength = 0;
				}
				else
				{
					ChessGame.historyText = ChessGame.historyFile.readLine();
					nLength = ChessGame.historyText.length();
					ChessGame.historyPos = nLength;
					
					// Reset a history that is not made of 7 character records
					if( nLength == 0 || nLength % 7 != 0 || ChessGame.historyText.charAt( 0 ) == '\0' )
					{
						try
						{
							if( nLength % 7 != 0 || ChessGame.historyText.charAt( 0 ) == '\0' )
							{
								MainActivity.instance.resetHistory();
							}
							ChessGame.historyFile.seek( 0L );
							// Whether the "......." placeholder is written depends on whiteToMove
							// as it stands when the file is read.
							if( ChessGame.whiteToMove == false )
							{
								ChessGame.historyFile.writeBytes( "......." );
								ChessGame.historyFile.setLength( 7L );
								ChessGame.historyText = ".......";
								nLength = 7;
							}
							else
							{
								ChessGame.historyFile.writeBytes( "" );
								ChessGame.historyFile.setLength( 0L );
								ChessGame.historyText = "";
								nLength = 0;
							}
						}
						catch (IOException exc)
						{
							exc.printStackTrace();
						}
					}
				}
			}
			catch (IOException exc)
			{
				nLength = 0;
				exc.printStackTrace();
			}
		}
		
		// Replay is needed only when there is at least one real record, that is, more than 7
		// characters or a single record that is not the placeholder.
		if( nLength > 7 || nLength == 7 && ChessGame.historyText.charAt( 0 ) != '.' )
		{
			String sMove = " ";
			for( int nPos = 0; nPos < nLength; nPos += 7 )
			{
				sMove = ChessGame.historyText.substring( nPos, nPos + 7 );
				ChessGame.isCheck = false;
				// Each record sets whiteToMove from its own offset, because redoMove uses it for
				// the en passant square.
				ChessGame.whiteToMove = nPos % 14 == 0;
				if( sMove.charAt( 0 ) != '.' )
				{
					String sText = redoMove( sMove );
					// A space is put in before each new text unless the list is empty or already
					// ends with one.
					ChessGame.moveListText = ChessGame.moveListText
						+ (!ChessGame.moveListText.endsWith(" ") && ChessGame.moveListText.length() != 0 ? " " : "")
						+ sText;
				}
				// The replayed marks rebuild the castle flags: '(' or '[' means the queen side,
				// ')' or ']' the king side, and '*' both.
				switch( sMove.charAt( 6 ) )
				{
				case '(':
				case '[':
					if( ChessGame.whiteToMove == true )
					{
						ChessGame.whiteCastleFlags[0] = true;
					}
					else
					{
						ChessGame.blackCastleFlags[0] = true;
					}
					break;
				case ')':
				case ']':
					if( ChessGame.whiteToMove == true )
					{
						ChessGame.whiteCastleFlags[1] = true;
					}
					else
					{
						ChessGame.blackCastleFlags[1] = true;
					}
					break;
				case '*':
					if( ChessGame.whiteToMove == true )
					{
						ChessGame.whiteCastleFlags[0] = true;
						ChessGame.whiteCastleFlags[1] = true;
					}
					else
					{
						ChessGame.blackCastleFlags[0] = true;
						ChessGame.blackCastleFlags[1] = true;
					}
					break;
				}
			}
			ChessGame.currentMoveText = sMove;
			ChessGame.isCheckmate = false;
			ChessGame.isCheck = false;
			// Only the last record decides the check flags: '#' is mate, and '+', '[' and ']' are
			// check.
			char cLast = sMove.charAt( 6 );
			if( cLast == '#' )
			{
				ChessGame.isCheckmate = true;
			}
			else if( cLast == '+' || cLast == '[' || cLast == ']' )
			{
				ChessGame.isCheck = true;
			}
			ChessGame.historyText = ChessGame.historyText.substring( 0, nLength );
		}
		if( HistoryState.bInMemory == true && HistoryState.bReloaded == true )
		{
			HistoryState.bInMemory = false;
		}
		// For example, 42 characters give whiteToMove true and fullMoveNumber 3; loadState 2 is
		// then reported to CBView.
		ChessGame.whiteToMove = nLength % 14 == 0;
		ChessGame.fullMoveNumber = nLength / 14;
		CBView.loadState = 2;
	}
	
	// Steps one move back (-1) or ahead (1) in the move history
	public static synchronized void stepHistory( int nDirection )
	{
		ChessGame.moveRejected = false;
		// Browsing the history stops the engine for both sides and switches both engine buttons to
		// the same icon.
		if( MainActivity.engineState != CBView.Side.INACTIVE )
		{
			MainActivity.engineState = CBView.Side.INACTIVE;
			MainActivity.engineLeftButton.setImageBitmap( CBView.engineIcons[1] );
			MainActivity.engineRightButton.setImageBitmap( CBView.engineIcons[1] );
		}
		// A move text shorter than four characters is only cleared and the board redrawn; no
		// record is stepped.
		if( ChessGame.engineMoveText != null && ChessGame.engineMoveText.length() < 4 )
		{
			ChessGame.engineMoveText = null;
			CBView.mode = CBView.Mode.BACK_AHEAD;
			CBView.instance.invalidate();
			return;
		}
		// The first step after play snapshots the end of history, so later steps ahead stop at
		// historyEnd.
		if( CBView.mode != CBView.Mode.BACK_AHEAD )
		{
			ChessGame.isCheckmate = false;
			ChessGame.isCheck = false;
			CBView.mode = CBView.Mode.BACK_AHEAD;
			int nLength = ChessGame.historyText.length();
			ChessGame.historyEnd = nLength;
			ChessGame.historyPos = nLength;
			if( nLength == 0 )
			{
				return;
			}
		}
		ChessGame.isCheckmate = false;
		ChessGame.isCheck = false;
		String sMove;
		if( nDirection == -1 )
		{
			int nPos = ChessGame.historyPos;
			// Stepping back stops at the start of the text and at the "......." placeholder.
			if( nPos - 7 < 0 )
			{
				return;
			}
			sMove = ChessGame.historyText.substring( nPos - 7, nPos );
			if( sMove.charAt( 0 ) == '.' )
			{
				return;
			}
			// whiteToMove is taken at the offset after the move, which undoMove needs for the en
			// passant colour.
			ChessGame.whiteToMove = ChessGame.historyPos % 14 == 0;
			undoMove( sMove );
			nPos = ChessGame.historyPos;
			// The record before the one undone becomes current; at historyPos 14 this is the first
			// record (characters 0-7).
			if( nPos > 7 )
			{
				ChessGame.currentMoveText = ChessGame.historyText.substring( nPos - 14, nPos - 7 );
			}
			Stockfish.bOpeningMove = true;
		}
		else
		{
			int nPos = ChessGame.historyPos;
			// Stepping ahead never passes historyEnd and stops at the placeholder.
			if( nPos + 7 > ChessGame.historyEnd )
			{
				return;
			}
			sMove = ChessGame.historyText.substring( nPos, nPos + 7 );
			if( sMove.charAt( 0 ) == '.' )
			{
				return;
			}
			ChessGame.whiteToMove = ChessGame.historyPos % 14 == 0;
			redoMove( sMove );
			nPos = ChessGame.historyPos;
			if( nPos < ChessGame.historyEnd )
			{
				ChessGame.currentMoveText = ChessGame.historyText.substring( nPos, nPos + 7 );
			}
		}
		ChessGame.historyPos += nDirection * 7;
		// At offset 0 no record is current, so the check flags stay cleared.
		if( ChessGame.historyPos > 0 )
		{
			char cLast = ChessGame.currentMoveText.charAt( 6 );
			if( cLast == '#' )
			{
				ChessGame.isCheckmate = true;
			}
			else if( cLast == '+' || cLast == '[' || cLast == ']' )
			{
				ChessGame.isCheck = true;
			}
		}
		char cPiece = sMove.charAt( 0 );
		// Pawn records have a digit at index 1; the colour then comes from the direction of the
		// rank digits, as in redoMove.
		if( sMove.charAt( 1 ) <= '9' )
		{
			cPiece = sMove.charAt( 1 ) < sMove.charAt( 3 ) ? 'P' : 'p';
		}
		// Castle flags set by this move are set again going ahead and cleared going back
		int nMark = "()[]*".indexOf( sMove.charAt( 6 ) );
		if( nMark != -1 )
		{
			// Mark index 0 or 2 changes the queen-side flag, 1 or 3 the king-side flag, and 4
			// ('*') both; they are set going ahead and cleared going back.
			boolean[] bFlags = cPiece < 'S' ? ChessGame.whiteCastleFlags : ChessGame.blackCastleFlags;
			boolean bAhead = nDirection == 1;
			switch( nMark )
			{
			case 0:
			case 2:
				bFlags[0] = bAhead;
				break;
			case 1:
			case 3:
				bFlags[1] = bAhead;
				break;
			default:
				bFlags[1] = bAhead;
				bFlags[0] = bAhead;
				break;
			}
		}
		// Move number and side to move follow the new offset, for example 21 gives move 1 with
		// black to move.
		ChessGame.fullMoveNumber = ChessGame.historyPos / 14;
		ChessGame.whiteToMove = ChessGame.historyPos % 14 == 0;
		updateMoveDisplay();
		BoardEvents.post( BoardEvents.HISTORY_STEPPED, 0 );
	}
	
	public static void sendMove( String sMove )
	{
		// The move text goes to the Bluetooth peer as bytes in the platform's default charset.
		byte[] bytes = sMove.getBytes();
		MainActivity.bluetoothService.write( bytes );
	}
	
	// Adds a move record to the history, or resets (null), truncates ('^')
	// or marks ('#') the history
	public static void appendMove( String sMove )
	{
		try
		{
			// A null move starts the history again, empty or with the placeholder, depending on
			// NewPosition.whiteToMove.
			if( sMove == null )
			{
				ChessGame.historyFile.seek( 0L );
				if( NewPosition.whiteToMove == true )
				{
					ChessGame.historyFile.writeBytes( "" );
					ChessGame.historyFile.setLength( 0L );
				}
				else
				{
					ChessGame.historyFile.writeBytes( "......." );
					ChessGame.historyFile.setLength( 7L );
				}
				ChessGame.whiteToMove = NewPosition.whiteToMove;
			}
			else
			{
				char cFirst = sMove.charAt( 0 );
				if( cFirst == '#' )
				{
					// '#' overwrites the last character of the history, that is, the mark of the
					// last record, so a record can be marked as mate after it was written.
					long nLength = HistoryState.bInMemory == false ? ChessGame.historyFile.length() : ChessGame.historyText.length();
					ChessGame.historyFile.seek( nLength - 1L );
					ChessGame.historyFile.writeBytes( sMove );
					ChessGame.historyText = ChessGame.historyText.substring( 0, (int)(nLength - 1L) ) + sMove;
				}
				else if( cFirst == '^' )
				{
					if( HistoryState.bInMemory == false )
					{
						ChessGame.historyFile.seek( ChessGame.historyPos );
						ChessGame.historyFile.setLength( ChessGame.historyPos );
					}
					ChessGame.historyText = ChessGame.historyText.substring( 0, ChessGame.historyPos );
					// nMoves counts records up to historyPos; the placeholder is not a move-list
					// word. For example, "e2e4 e7e5 g1f3" at historyPos 14 keeps two words: the
					// loop stops after the second space and the result is "e2e4 e7e5".
					int nMoves = ChessGame.historyPos / 7;
					ChessGame.whiteToMove = nMoves % 2 == 0;
					ChessGame.moveListText = ChessGame.moveListText + " ";
					if( nMoves > 0 && ChessGame.historyText.charAt( 0 ) == '.' )
					{
						nMoves--;
					}
					int nTextPos = 1;
					for( int n = 0; n < nMoves; n++ )
					{
						nTextPos = ChessGame.moveListText.indexOf( " ", nTextPos ) + 1;
					}
					ChessGame.moveListText = ChessGame.moveListText.substring( 0, nTextPos - 1 );
					Stockfish.bOpeningMove = true;
				}
				else
				{
					String sMark = " ";
					boolean bCoordinateMove;
					// A digit at index 1 means a pawn move in coordinates; a letter there still
					// counts as one while a promotion is pending, because then the tail from
					// commitPawnMove is coming.
					if( sMove.charAt( 1 ) > '9' && ChessGame.promotionMove.isEmpty() )
					{
						bCoordinateMove = false;
					}
					else
					{
						bCoordinateMove = true;
					}
					if( MainActivity.bluetoothActive == true && ChessGame.playerSide == PlayerSide.NULL )
					{
						// The first move sent over Bluetooth fixes playerSide: BLACK when white is
						// making that move, WHITE otherwise.
						ChessGame.playerSide = ChessGame.historyText.length() % 14 == 0 ? PlayerSide.BLACK : PlayerSide.WHITE;
					}
					if( bCoordinateMove == true )
					{
						// Three characters are the promotion tail; anything else is a pawn move of
						// four coordinate characters.
						if( sMove.length() != 3 )
						{
							if( !ChessGame.moveListText.isEmpty() && !ChessGame.moveListText.endsWith(" ") )
							{
								ChessGame.moveListText = ChessGame.moveListText + " ";
							}
							if( ChessGame.isTakeback == true )
							{
								// On takeback the move-list text comes from the engine's "bestmove
								// " line (9 characters cut off); a 13-character line is a
								// four-character move, so a blank fills the promotion slot.
								ChessGame.moveListText = ChessGame.moveListText + Stockfish.sSFMove.substring( 9 ) + " ";
								if( Stockfish.sSFMove.length() == 13 )
								{
									sMove = sMove + " ";
								}
							}
							else
							{
								ChessGame.moveListText = ChessGame.moveListText + sMove.substring( 0, 4 );
								Stockfish.sSFMove = "bestmove " + sMove.substring( 0, 4 );
								// Only a pawn move without promotion gets the blank promotion slot
								// at once; during a promotion the letter is added later.
								if( ChessGame.awaitingPromotion == false )
								{
									ChessGame.moveListText = ChessGame.moveListText + " ";
									sMove = sMove + " ";
								}
							}
							// The record is the move and promotion slot, the captured piece, and
							// the mark: ' ', '+', '#', or for en passant '~', '@' or '^'.
							String sRecord = sMove + ChessGame.capturedPiece;
							if( ChessGame.enPassantPiece == '\0' )
							{
								if( ChessGame.isCheckmate == true )
								{
									sMark = "#";
								}
								else if( ChessGame.isCheck == true )
								{
									sMark = "+";
								}
								sMove = sRecord + sMark;
							}
							else
							{
								sMove = sRecord + (ChessGame.isCheckmate == true ? "^" : ChessGame.isCheck == true ? "@" : "~");
								ChessGame.enPassantPiece = '\0';
							}
							// A pawn move is sent when its colour is opposite to playerSide; a
							// promotion is sent only once the piece is chosen.
							if( MainActivity.bluetoothActive == true &&
								(CBView.movingPiece == 'P' && ChessGame.playerSide == PlayerSide.BLACK ||
								 CBView.movingPiece == 'p' && ChessGame.playerSide == PlayerSide.WHITE) &&
								ChessGame.awaitingPromotion == false )
							{
								sendMove( sMove.substring( 0, 4 ) );
							}
							if( ChessGame.awaitingPromotion == true && ChessGame.isTakeback == false )
							{
								// A pending promotion writes only the four coordinate characters;
								// commitPawnMove later adds the last three.
								sMove = sMove.substring( 0, 4 );
								ChessGame.promotionMove = sMove;
							}
						}
						else
						{
							// The promotion letter arrives in the pawn's colour (lower case for a
							// black pawn) and is sent after the stored four-character move.
							int nPiece = sMove.charAt( 0 );
							// The stored coordinates and the chosen letter go out as one message,
							// for example "e7e8Q".
							if( MainActivity.bluetoothActive == true )
							{
								sendMove( ChessGame.promotionMove + (char)nPiece );
							}
							ChessGame.promotionMove = "";
						}
					}
					else
					{
						if( !ChessGame.moveListText.isEmpty() && !ChessGame.moveListText.endsWith(" ") )
						{
							ChessGame.moveListText = ChessGame.moveListText + " ";
						}
						// Piece moves show without their letter: "Ng1f3" appears as "g1f3".
						ChessGame.moveListText = ChessGame.moveListText + sMove.substring( 1, 5 ) + " ";
						String sRecord = sMove + ChessGame.capturedPiece;
						ChessGame.capturedPiece = '\0';
						String sCastleMark = ChessGame.castleMark != '\0' ? String.valueOf( ChessGame.castleMark ) : "";
						// Check wins over a plain castle mark, but '[' and ']' already contain the
						// check and are kept.
						sMove = sRecord + (ChessGame.isCheck == true && "[]".indexOf( ChessGame.castleMark ) == -1
							? String.valueOf( ChessGame.isCheckmate == false ? '+' : '#' )
							: sCastleMark);
						if( MainActivity.bluetoothActive == true )
						{
							int nIndex = ChessGame.pieceSymbols.indexOf( CBView.movingPiece );
							// pieceSymbols gives the colour of the moving piece; it is sent when
							// that colour is opposite to playerSide.
							if( ChessGame.playerSide == PlayerSide.WHITE && nIndex > 5 || ChessGame.playerSide == PlayerSide.BLACK && nIndex < 6 )
							{
								sendMove( sMove.substring( 1, 5 ) );
							}
						}
					}
					ChessGame.historyText = ChessGame.historyText + sMove;
					if( HistoryState.bInMemory == false )
					{
						// In file mode the record is also written at the file's current position.
						ChessGame.historyFile.writeBytes( sMove );
					}
					int nLength = ChessGame.historyText.length();
					ChessGame.historyPos = nLength;
					if( bCoordinateMove == true && ChessGame.awaitingPromotion == true && sMove.length() == 4 )
					{
						// A half-written promotion record has no current move text until it is
						// completed.
						ChessGame.currentMoveText = null;
					}
					else
					{
						ChessGame.currentMoveText = ChessGame.historyText.substring( nLength - 7 );
					}
					if( MainActivity.bluetoothActive == true && ChessGame.isTakeback == true )
					{
						ChessGame.awaitingPromotion = false;
					}
				}
			}
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
		// The side to move always follows the final text length, whichever branch ran.
		ChessGame.whiteToMove = ChessGame.historyText.length() % 14 == 0;
		updateMoveDisplay();
	}
	
	// Shows the current moves and move numbers
	public static void updateMoveDisplay()
	{
		int nMoveNumber = ChessGame.historyPos / 14;
		int nHalfMove = ChessGame.historyPos % 14;
		String sMark = "";
		if( ChessGame.historyText != null )
		{
			// At the start of a history that begins with the placeholder, historyPos is moved past
			// it.
			if( nMoveNumber == 0 && nHalfMove == 0 && ChessGame.historyText.startsWith(".......") )
			{
				ChessGame.historyPos = 7;
				nHalfMove = 7;
			}
			// A remainder of 4 comes from a four-character promotion record after an even number
			// of records; the texts are left as they are until that record is complete.
			if( nHalfMove != 4 )
			{
				String sWhiteMove = "";
				String sBlackMove = "";
				if( nMoveNumber > 0 )
				{
					try
					{
						// At a full-move boundary the last two records are white's and then
						// black's; after a white move the older record is black's and the last one
						// white's.
						if( nHalfMove == 0 )
						{
							sWhiteMove = MainActivity.instance.formatMove( ChessGame.historyText.substring( ChessGame.historyPos - 14, ChessGame.historyPos - 7 ) );
							sBlackMove = MainActivity.instance.formatMove( ChessGame.historyText.substring( ChessGame.historyPos - 7 ) );
						}
						else
						{
							sBlackMove = MainActivity.instance.formatMove( ChessGame.historyText.substring( ChessGame.historyPos - 14, ChessGame.historyPos - 7 ) );
							sWhiteMove = MainActivity.instance.formatMove( ChessGame.historyText.substring( ChessGame.historyPos - 7 ) );
						}
					}
					catch (StringIndexOutOfBoundsException exc)
					{
						exc.printStackTrace();
					}
				}
				else if( nHalfMove != 0 )
				{
					// Before any full move there is only one white record to show.
					sWhiteMove = MainActivity.instance.formatMove( ChessGame.historyText.substring( ChessGame.historyPos - nHalfMove ) );
				}
				// A rotation of -90 puts black at the bottom, so top and bottom are swapped.
				if( MainActivity.boardRotation != -90 )
				{
					MainActivity.topMoveText.setText( sBlackMove );
					MainActivity.bottomMoveText.setText( sWhiteMove );
				}
				else
				{
					MainActivity.topMoveText.setText( sWhiteMove );
					MainActivity.bottomMoveText.setText( sBlackMove );
				}
			}
		}
		int nBackground;
		if( ChessGame.isCheckmate == true )
		{
			nBackground = R.drawable.tv_shape_movenum_r;
		}
		else if( ChessGame.isCheck == true )
		{
			nBackground = R.drawable.tv_shape_movenum_y;
		}
		else
		{
			nBackground = R.drawable.tv_shape_movenum_g;
		}
		ChessGame.fullMoveNumber = nMoveNumber;
		int nRotation = MainActivity.boardRotation;
		if( nRotation != -90 && ChessGame.whiteToMove == true || nRotation == -90 && ChessGame.whiteToMove == false )
		{
			MainActivity.bottomMoveNumber.setBackgroundResource( nBackground );
			MainActivity.bottomMoveNumber.setTextColor( Color.WHITE );
			MainActivity.topMoveNumber.setBackgroundResource( R.drawable.tv_shape_movenum_w );
			MainActivity.topMoveNumber.setTextColor( Color.BLACK );
		}
		else
		{
			MainActivity.bottomMoveNumber.setBackgroundResource( R.drawable.tv_shape_movenum_w );
			MainActivity.bottomMoveNumber.setTextColor( Color.BLACK );
			MainActivity.topMoveNumber.setBackgroundResource( nBackground );
			MainActivity.topMoveNumber.setTextColor( Color.WHITE );
		}
		// Numbers count from the position's start move: startMoveNumber 1 and historyPos 21 give 1
		// for the move in progress and 2 for the next.
		int nNumber = nMoveNumber + NewPosition.startMoveNumber - 1;
		int nNextNumber;
		if( nHalfMove == 7 )
		{
			nNextNumber = nNumber + 1;
		}
		else
		{
			nNextNumber = nNumber;
		}
		String sBottom;
		String sTop;
		if( MainActivity.boardRotation != -90 )
		{
			sBottom = String.valueOf( nNextNumber );
			sTop = String.valueOf( nNumber );
		}
		else
		{
			sTop = String.valueOf( nNextNumber );
			sBottom = String.valueOf( nNumber );
		}
		if( ChessGame.isCheckmate == true )
		{
			sMark = "#";
		}
		else if( ChessGame.isCheck == true )
		{
			sMark = "+";
		}
		// The mark is put on the outer side of both numbers, depending on the side to move and the
		// rotation.
		if( ChessGame.isCheck == true || ChessGame.isCheckmate == true )
		{
			if( ChessGame.whiteToMove == false && MainActivity.boardRotation != -90 )
			{
				sTop = sTop + " " + sMark;
				sBottom = sMark + " " + sBottom;
			}
			else
			{
				sBottom = sBottom + " " + sMark;
				sTop = sMark + " " + sTop;
			}
		}
		MainActivity.topMoveNumber.setText( sTop );
		MainActivity.bottomMoveNumber.setText( sBottom );
	}
	
	/**
	 * Decides whether a checking move is mate by asking Stockfish for the defender's answer.
	 * "bestmove (none)" means there is no reply, which sets isCheckmate and, outside a takeback,
	 * gameOver. Stockfish.sSFMove and CBView.movingPiece are saved and restored around the engine
	 * call.
	 */
	public void requestEngineMove( int nRank, int nFile )
	{
		if( Stockfish.sSFMove.equals("bestmove (none)") )
		{
			ChessGame.isCheckmate = true;
			MainActivity.gameOver = true;
		}
		else
		{
			// A text longer than four characters has a leading piece letter, which is dropped
			// before the move is passed to the engine.
			int nOffset = ChessGame.engineMoveText.length() > 4 ? 1 : 0;
			String sSavedMove = Stockfish.sSFMove;
			char cSavedPiece = CBView.movingPiece;
			Stockfish.sNewCheckMove = ChessGame.engineMoveText.substring( nOffset );
			MainActivity.stockfish.doEngineMove();
			Stockfish.sNewCheckMove = "";
			if( Stockfish.sSFMove.equals("bestmove (none)") )
			{
				ChessGame.isCheckmate = true;
				if( ChessGame.isTakeback == false )
				{
					MainActivity.gameOver = true;
				}
			}
			Stockfish.sSFMove = sSavedMove;
			CBView.movingPiece = cSavedPiece;
		}
	}
	
	/**
	 * Tells whether a piece of the colour opposite to bWhite reaches square (nRank, nFile), by
	 * checking knight jumps and then the first piece met in each of the eight straight and
	 * diagonal directions. With bCollectAttackers false it returns true at the first hit.
	 * Otherwise every hit is stored in MovePath.candidateMoves as "rank*10+file" plus the piece
	 * letter. With nMoveIndex 0 each new attacker starts its own list; with nMoveIndex above 0 the
	 * hits go into list nMoveIndex-1, and pawn pushes count as well.
	 */
	public final boolean collectAttackers(
		int nRank,
		int nFile,
		boolean bWhite,
		int nIndex,
		int nMoveIndex)
	{
		// Collect attacker positions for move generation later if necessary
		boolean bCollectAttackers = (nMoveIndex == 0 && (nIndex == 0 || nIndex > 1)) || nMoveIndex > 0;
		
		boolean bAttacked = false;
		
		// The eight knight offsets around the square; offsets off the board are skipped.
		for( int i = 0; i < 8; i++ )
		{
			int nTargetRank = nRank;
			int nTargetFile = nFile;
			
			// Check for knight attacks
			switch( i )
			{
			case 0: nTargetRank += 2; nTargetFile -= 1; break;
			case 1: nTargetRank += 2; nTargetFile += 1; break;
			case 2: nTargetRank += 1; nTargetFile += 2; break;
			case 3: nTargetRank -= 1; nTargetFile += 2; break;
			case 4: nTargetRank -= 2; nTargetFile += 1; break;
			case 5: nTargetRank -= 2; nTargetFile -= 1; break;
			case 6: nTargetRank -= 1; nTargetFile -= 2; break;
			case 7: nTargetRank += 1; nTargetFile -= 2; break;
			}
			
			if( nTargetFile >= 0 && nTargetFile <= 7 &&
				nTargetRank >= 0 && nTargetRank <= 7 )
			{
				CBView.Square[][] sqSquares = CBView.squares;
				// bWhite true means a white piece is defended, so black knights ('n') attack, and
				// the other way round.
				if( sqSquares[nTargetRank][nTargetFile].piece != '\0' &&
					(bWhite == true && sqSquares[nTargetRank][nTargetFile].piece == 'n' ||
					 bWhite == false && sqSquares[nTargetRank][nTargetFile].piece == 'N') )
				{
					if( bCollectAttackers == false )
					{
						return true;
					}
					if( nMoveIndex == 0 ) // new move list
					{
						MovePath.candidateMoves.add(new ArrayList<String>());
					
						// Entries are two digits and a letter, for example a black knight on rank
						// 2, file 5 gives "25n".
						MovePath.candidateMoves.get(MovePath.candidateMoves.size() - 1).add(
							String.format("%02d%s",
										  nTargetRank * 10 + nTargetFile,
										  CBView.squares[nTargetRank][nTargetFile].piece));
					}
					else
					{
						MovePath.candidateMoves.get(nMoveIndex - 1).add(
							String.format("%02d%s",
										  nTargetRank * 10 + nTargetFile,
										  CBView.squares[nTargetRank][nTargetFile].piece));
					}
					bAttacked = true;
				}
			}
		}
		
		int nFileInc = 0;
		int nRankInc = 0;
		
		// Also check for diagonal and straight attacks
		for( int i = 0; i < 8; i++ )
		{
 			switch( i )
			{
			case 0: nFileInc = 0;  nRankInc =  1; break;
			case 1: nFileInc = 1;  nRankInc =  1; break;
			case 2: nFileInc = 1;  nRankInc =  0; break;
			case 3: nFileInc = 1;  nRankInc = -1; break;
			case 4: nFileInc = 0;  nRankInc = -1; break;
			case 5: nFileInc = -1; nRankInc = -1; break;
			case 6: nFileInc = -1; nRankInc =  0; break;
			case 7: nFileInc = -1; nRankInc =  1; break;
			}
			
			// Scan for first occupied square in a direction...
			int nTargetRank = nRank;
			int nTargetFile = nFile;
			for( int j = 0; j < 8; j++ )
			{
				nTargetRank += nRankInc;
				nTargetFile += nFileInc;
				
				if( nTargetFile < 0 || nTargetFile > 7 ||
					nTargetRank < 0 || nTargetRank > 7 )
				{
					break;
				}
				
				CBView.Square[][] sqSquares = CBView.squares;
				if( sqSquares[nTargetRank][nTargetFile].piece != '\0' )
				{
					char cTarget = sqSquares[nTargetRank][nTargetFile].piece;
					
					// With bWhite set, only lower-case (black) pieces count, because they are at
					// or above 'Z'; otherwise only upper-case ones.
					if( (bWhite == false || cTarget >= 'Z') && (bWhite == true || cTarget <= 'a') )
					{
						// Enemy piece encountered here. If that piece is of the same
						// class as the attacking direction, its an attacker.
						if( nMoveIndex == 0 )
						{
							// A queen attacks along every line, a king only from an adjacent
							// square, a bishop along diagonals and a rook along straight lines. A
							// pawn attacks only from the first diagonal square on the side it
							// moves from.
							if(	cTarget == 'Q' ||
								cTarget == 'q' ||
								(cTarget == 'K' || cTarget == 'k') && Math.abs(nTargetRank - nRank) < 2  && Math.abs(nTargetFile - nFile) < 2 ||
								(cTarget == 'B' || cTarget == 'b') && Math.abs(nRankInc) == Math.abs(nFileInc) ||
								(cTarget == 'R' || cTarget == 'r') && (nRankInc == 0 || nFileInc == 0) ||
								(cTarget == 'P' || cTarget == 'p') && j == 0 && nFileInc != 0 && ((bWhite == true && nRankInc == 1)  || (bWhite == false && nRankInc == -1)))
							{
								if( bCollectAttackers == false )
								{
									return true;
								}
								else
								{
									boolean bExists = false;
									
									// Add new attacker if it does not exist in any move list
									for( int k = 0; k < MovePath.candidateMoves.size(); k++ )
									{
										if( MovePath.candidateMoves.get(k).get(0).equals( String.format("%02d%s",
												  																	nTargetRank * 10 + nTargetFile,
												  																	CBView.squares[nTargetRank][nTargetFile].piece) ) )
										{
											bExists = true;
										}
									}
									
									// Add only if not yet in any list
									if( bExists == false )
									{
										MovePath.candidateMoves.add(new ArrayList<String>());
										
										MovePath.candidateMoves.get(MovePath.candidateMoves.size() - 1).add(
											String.format("%02d%s",
														  nTargetRank * 10 + nTargetFile,
														  CBView.squares[nTargetRank][nTargetFile].piece));
									}
									bAttacked = true;
								}
							}
						}
						else
						{
							// A king only counts when the square is occupied
							if( (cTarget != 'K' && cTarget != 'k' || sqSquares[nRank][nFile].piece != '\0') &&
								(cTarget == 'Q' ||
								 cTarget == 'q' ||
								 (cTarget == 'K' || cTarget == 'k') && Math.abs(nTargetRank - nRank) < 2  && Math.abs(nTargetFile - nFile) < 2 ||
								 (cTarget == 'B' || cTarget == 'b') && Math.abs(nRankInc) == Math.abs(nFileInc) ||
								 (cTarget == 'R' || cTarget == 'r') && (nRankInc == 0 || nFileInc == 0) ||
								 (cTarget == 'P' || cTarget == 'p') && (j == 0 || j == 1 && ((nTargetRank == 1 || nTargetRank == 6) && nFileInc == 0)) && ((bWhite == true && nRankInc == 1) || (bWhite == false && nRankInc == -1)) &&
								 (CBView.squares[nRank][nFile].piece == '\0') == (nFileInc == 0)) )
							{
								if( bCollectAttackers == false )
								{
									return true;
								}
								
								String sAttacker = String.format("%02d%s",
										 nTargetRank * 10 + nTargetFile,
										 CBView.squares[nTargetRank][nTargetFile].piece);
								
								// The same piece is added to list nMoveIndex-1 only once.
								if( MovePath.candidateMoves.get(nMoveIndex - 1).contains(sAttacker) == false )
								{
									MovePath.candidateMoves.get(nMoveIndex - 1).add(sAttacker);
								}
							}
						}
					}
					// The first piece met blocks everything behind it, so the scan in this
					// direction ends.
					break;
				}
			}
		}
		return bAttacked;
	}

	/**
	 * Accepts exactly the L-shaped jumps (2 and 1 squares); the board contents are left to
	 * isMoveValid and the king test in the constructor.
	 */
	public static class KnightMove
	{
		static public boolean test(KnightMove k)
		{
			return k.matchesKnightMove();
		}
		public final boolean matchesKnightMove()
		{
			boolean bResult = false;
			if( (MovePath.fileDistance == 2  && MovePath.rankDistance == 1) ||
				(MovePath.fileDistance == 1 && MovePath.rankDistance == 2))
			{
				bResult = true;
			}
			return bResult;
		}
	}
	
	/**
	 * Tests king moves, castling included, and performs the castle on the board when castling
	 * applies.
	 */
	public class KingMove
	{
		static public boolean test(KingMove k)
		{
			return k.matchesKingMove();
		}
		
		/**
		 * Tries castling first, when Stockfish.sCastle still lists a right for the mover's colour
		 * and castlePathSafe accepts the path. Otherwise it accepts a one-square step onto an
		 * empty square, or onto any square without one of the mover's own Q, R, B or N. Together
		 * with isMoveValid, this keeps a Chess960 king from stepping onto its own rook when
		 * castling is refused. capturedPiece is reset first.
		 */
		public final boolean matchesKingMove()
		{
			boolean bResult = false;
			int nChar;
			
			setCapturedPiece('\0');
			
			// The colour comes from the piece on the source square, through its index in
			// pieceSymbols.
			if( pieceSymbols.indexOf(CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece) < 6 )
			{
				nChar = 'w';
			}
			else
			{
				nChar = 'b';
			}
			
			// See if this is about Castling First
			if( ((nChar == 'w' && (Stockfish.sCastle.indexOf('K') >= 0 || Stockfish.sCastle.indexOf('Q') >= 0)) ||
				(nChar == 'b' && (Stockfish.sCastle.indexOf('k') >= 0 || Stockfish.sCastle.indexOf('q') >= 0))) &&
				castlePathSafe( (char)nChar) == true)
			{
				// Proceed with castle
				if( MainActivity.chess960 == false )
				{
					castleStandard( (char)nChar );
				}
				else
				{
					castle960( (char)nChar );
				}
				bResult = true;
			}
			else if( MovePath.fileDistance <= 1 &&
				 	 MovePath.rankDistance <= 1 &&
				 	 (CBView.squares[ChessGame.toRank][ChessGame.toFile].piece == '\0' ||
				 	 (nChar != 'w' || "QRBN".indexOf(CBView.squares[ChessGame.toRank][ChessGame.toFile].piece) < 0) &&
				 	 (nChar != 'b' || "qrbn".indexOf(CBView.squares[ChessGame.toRank][ChessGame.toFile].piece) < 0)))
			{
				bResult = true;
			}
			
			return bResult;
		}
		
		/**
		 * Castles in Chess960 when the king was dropped on file 6 or 2 or on the castling rook.
		 * The rook ends on file 5 and the king on file 6, or 3 and 2 on the queen side, and
		 * capturedPiece records '1' or '0' for the history record. It returns without moving
		 * anything when both target squares hold a piece other than the mover's own king or rook.
		 */
		public final void castle960( char col )
		{
			int rank;
			int ch;
			int chRook;
			
			if( col == 'w' )
			{
				rank = 0;
				ch = 'K';
				chRook = 'R';
			}
			else
			{
				rank = 7;
				ch = 'k';
				chRook = 'r';
			}
			
			if( ChessGame.toFile == 6 ||
				ChessGame.toFile == ChessGame.rookFiles[1] )
			{
				CBView.Square[][] sqSquares = CBView.squares;
				if( sqSquares[rank][5].piece != '\0' && sqSquares[rank][5].piece != chRook && sqSquares[rank][5].piece != ch &&
					sqSquares[rank][6].piece != '\0' && sqSquares[rank][6].piece != chRook && sqSquares[rank][6].piece != ch )
				{
					return;
				}
				// The rook and king squares are cleared before the target squares are filled, so a
				// rook or king that starts on a target square is not wiped out.
				sqSquares[rank][ChessGame.rookFiles[1]].piece = '\0';
				sqSquares[rank][ChessGame.kingStartFile].piece = '\0';
				sqSquares[rank][5].piece = (char)chRook;
				sqSquares[rank][6].piece = (char)ch;
				ChessGame.toFile = 6;
				ChessGame.setCapturedPiece('1');
			}
			else if( ChessGame.toFile == 2 ||
					 ChessGame.toFile == ChessGame.rookFiles[0])
			{
				CBView.Square[][] sqSquares = CBView.squares;
				if( sqSquares[rank][2].piece != '\0' && sqSquares[rank][2].piece != chRook && sqSquares[rank][2].piece != ch &&
					sqSquares[rank][3].piece != '\0' && sqSquares[rank][3].piece != chRook && sqSquares[rank][3].piece != ch )
				{
					return;
				}
				sqSquares[rank][ChessGame.rookFiles[0]].piece = '\0';
				sqSquares[rank][ChessGame.kingStartFile].piece = '\0';
				sqSquares[rank][3].piece = (char)chRook;
				sqSquares[rank][2].piece = (char)ch;
				ChessGame.toFile = 2;
				ChessGame.setCapturedPiece('0');
			}
			
			ChessGame.castled = true;
			CBView.instance.invalidate();
		}

		/**
		 * Castles in standard chess with the king already aimed at file 2 or 6. The king is placed
		 * on that file, and the rook goes beside it on file 3 or 5 (4 plus the step). The corner
		 * and the e-file are then emptied and castled is set.
		 */
		public final void castleStandard( char col )
		{
			int nKingFile = ChessGame.toFile;
			int rank = 7;
			int nRookStep;
			int nCornerFile;
			int chRook;
			
			if( nKingFile == 2 )
			{
				nRookStep = -1;
				nCornerFile = 0;
			}
			else
			{
				nRookStep = 1;
				nCornerFile = 7;
			}
			
			if( col == 'b' )
			{
				chRook = 'r';
				ChessGame.blackKingFile = nKingFile;
				CBView.squares[7][ChessGame.blackKingFile].piece = 'k';
			}
			else
			{
				if( col == 'w' )
				{
					chRook = 'R';
					ChessGame.whiteKingFile = nKingFile;
					CBView.squares[0][ChessGame.whiteKingFile].piece = 'K';
				}
				else
				{
					chRook = '0';
				}
				rank = 0;
			}
			CBView.squares[rank][nRookStep + 4].piece = (char)chRook;
			CBView.squares[rank][nCornerFile].piece = '\0';
			CBView.squares[rank][4].piece = '\0';
			ChessGame.castled = true;
			CBView.instance.invalidate();
		}

		/**
		 * Decides whether the king move is a castle that the rules allow. The mover must not be in
		 * check, the king must stay on its back rank, the right for that side must be open, and
		 * the squares between king and rook must be empty. No square the king crosses may be
		 * attacked. In Chess960 the king must be dropped onto rookFiles[0] or rookFiles[1].
		 */
		public final boolean castlePathSafe( char col )
		{
			if( ChessGame.isCheck == true )
			{
				return false;
			}
			if( !(col == 'w' && ChessGame.fromRank == 0 && ChessGame.toRank == 0 ||
				  col == 'b' && ChessGame.fromRank == 7 && ChessGame.toRank == 7) )
			{
				return false;
			}
			
			int nKingDest = 6;
			if( MainActivity.chess960 == false )
			{
				// Standard castling starts only from file 4 and lands only on file 6 or 2.
				if( ChessGame.fromFile != 4 )
				{
					return false;
				}
				if( ChessGame.toFile != 6 && ChessGame.toFile != 2 )
				{
					return false;
				}
			}
			else if( ChessGame.toFile != ChessGame.rookFiles[0] &&
					 ChessGame.toFile != ChessGame.rookFiles[1] )
			{
				return false;
			}
			
			int chRook = 'R';
			int ch = 'K';
			int rank;
			if( col == 'b' )
			{
				if( ChessGame.blackCastleFlags[0] == true && (ChessGame.toFile == 2 || ChessGame.toFile == ChessGame.rookFiles[0]) )
				{
					return false;
				}
				if( ChessGame.blackCastleFlags[1] == true && (ChessGame.toFile == 6 || ChessGame.toFile == ChessGame.rookFiles[1]) )
				{
					return false;
				}
				if( ChessGame.fromRank != 7 || ChessGame.toRank != 7 )
				{
					return false;
				}
				chRook = 'r';
				ch = 'k';
				rank = 7;
			}
			else
			{
				if( col == 'w' )
				{
					if( ChessGame.whiteCastleFlags[0] == true && (ChessGame.toFile == 2 || ChessGame.toFile == ChessGame.rookFiles[0]) )
					{
						return false;
					}
					if( ChessGame.whiteCastleFlags[1] == true && (ChessGame.toFile == 6 || ChessGame.toFile == ChessGame.rookFiles[1]) )
					{
						return false;
					}
					if( ChessGame.fromRank != 0 || ChessGame.toRank != 0 )
					{
						return false;
					}
				}
				rank = 0;
			}
			
			// The king walks towards the lower files for a queen-side castle and towards the
			// higher files otherwise.
			int nWalkDir = ChessGame.toFile < ChessGame.fromFile ? -1 : 1;
			
			if( MainActivity.chess960 == false )
			{
				// Check for nothing in between
				if( ChessGame.toFile == 2 )
				{
					// Queen side: files 1 to 3 must be empty and the rook must be on file 0; king
					// side: files 5 and 6 empty and the rook on file 7.
					if( CBView.squares[rank][1].piece != '\0' ||
						CBView.squares[rank][2].piece != '\0' ||
						CBView.squares[rank][3].piece != '\0' ||
						CBView.squares[rank][0].piece != chRook )
					{
						return false;
					}
				}
				else
				{
					if( CBView.squares[rank][5].piece != '\0' ||
						CBView.squares[rank][6].piece != '\0' ||
						CBView.squares[rank][7].piece != chRook)
					{
						return false;
					}
				}
				// And then check if nothing is under attack on this path
				for( int nFile = ChessGame.fromFile; ChessGame.toFile == 2 ? nFile >= 2 : nFile <= 6; nFile += nWalkDir )
				{
					if( CBView.squares[rank][nFile].piece != '\0' && CBView.squares[rank][nFile].piece != ch && CBView.squares[rank][nFile].piece != chRook ||
						checkAttackers( ChessGame.this, rank, nFile, ChessGame.whiteToMove, -1, 0 ) == true )
					{
						return false;
					}
				}
				return true;
			}
			
			int nRookFile;
			int nRookDest;
			
			// Dropping the king on the queen-side rook sends the rook to file 3 and the king to
			// file 2; otherwise the targets are 5 and 6.
			if( ChessGame.toFile == ChessGame.rookFiles[0] )
			{
				nRookFile = ChessGame.rookFiles[0];
				nRookDest = 3;
				nKingDest = 2;
			}
			else
			{
				nRookFile = ChessGame.rookFiles[1];
				nRookDest = 5;
			}
			// No square on the king path may be attacked
			for( int nFile = ChessGame.fromFile; nWalkDir < 0 ? nFile >= nKingDest : nFile <= nKingDest; nFile += nWalkDir )
			{
				if( checkAttackers( ChessGame.this, rank, nFile, ChessGame.whiteToMove, -1, 0 ) == true )
				{
					return false;
				}
			}
			// The king path must be free except for the castling rook
			int nFile = ChessGame.kingStartFile;
			while( true )
			{
				nFile += nWalkDir;
				if( nWalkDir < 0 ? nFile < nKingDest : nFile > nKingDest )
				{
					break;
				}
				if( CBView.squares[rank][nFile].piece != '\0' && CBView.squares[rank][nFile].piece != chRook )
				{
					return false;
				}
			}
			// The rook path must be free except for the king
			int nRookStep = -nWalkDir;
			do
			{
				nRookFile += nRookStep;
				if( nRookStep < 0 ? nRookFile < nRookDest : nRookFile > nRookDest )
				{
					return true;
				}
			}
			while( CBView.squares[rank][nRookFile].piece == '\0' || CBView.squares[rank][nRookFile].piece == ch );
			return false;
		}
	}

	/**
	 * Accepts straight moves with a clear path and marks the castling right on the rook's side as
	 * lost when a rook leaves its home rank.
	 */
	public class RookMove
	{
		static public boolean test(RookMove r)
		{
			return r.applyRookMove();
		}
	
		public final boolean applyRookMove()
		{
			// Rook check...check if path straight line is free
			// and if move allowed...
			if( checkStraightPath( ChessGame.this ) == true )
			{
				if( CBView.movingPiece == 'R' &&
					ChessGame.fromRank == 0 )
				{
					// A rook on the queen side of its own king sets flag 0 with '('; on the king
					// side it sets flag 1 with ')'. A right that is already lost is not marked
					// again.
					if( ChessGame.fromFile < ChessGame.whiteKingFile )
					{
						if( ChessGame.whiteCastleFlags[0] == false )
						{
							ChessGame.setCastleMark( '(' );
							ChessGame.whiteCastleFlags[0] = true;
						}
					}
					else
					{
						if( ChessGame.whiteCastleFlags[1] == false )
						{
							ChessGame.setCastleMark( ')' );
							ChessGame.whiteCastleFlags[1] = true;
						}
					}
				}
				else if( CBView.movingPiece == 'r' &&
						 ChessGame.fromRank == 7 )
				{
					if( ChessGame.fromFile < ChessGame.blackKingFile )
					{
						if( ChessGame.blackCastleFlags[0] == false )
						{
							ChessGame.setCastleMark( '(' );
							ChessGame.blackCastleFlags[0] = true;
						}
					}
					else
					{
						if( ChessGame.blackCastleFlags[1] == false )
						{
							ChessGame.setCastleMark( ')' );
							ChessGame.blackCastleFlags[1] = true;
						}
					}
				}
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Accepts a bishop move when it is a diagonal with no piece between the two squares.
	 */
	public class BishopMove
	{
		static public boolean test(BishopMove b)
		{
			return b.isBishopMoveValid();
		}
		
		public final boolean isBishopMoveValid()
		{
			return checkDiagonalPath( ChessGame.this );
		}
	}
		
	/**
	 * Tests pawn pushes, captures and en passant, and opens the promotion dialog when a pawn
	 * reaches the last rank; commitPawnMove then completes the promotion.
	 */
	public class PawnMove
	{
		static public boolean test( PawnMove p )
		{
			return p.checkPawnMove();
		}
		
		public final boolean checkPawnMove()
		{
			boolean bPawnMoveValid = false;
			// Outside a takeback, each pawn test starts with no promotion pending.
			if( ChessGame.isTakeback == false )
			{
				ChessGame.awaitingPromotion = false;
			}

			if( MovePath.fileDelta == 0 ) // Moving straight
			{
				// A push needs an empty destination; a double step is allowed only from the start
				// rank (1 or 6) and only over an empty rank 2 or 5.
				if(  MovePath.rankDistance < 3 && CBView.squares[ChessGame.toRank][ChessGame.toFile].piece == '\0' )
				{
					if( (CBView.movingPiece == 'P' && MovePath.rankDelta > 0) && 
						(MovePath.rankDistance == 1 || (MovePath.rankDistance == 2 && ChessGame.fromRank == 1 && CBView.squares[2][ChessGame.toFile].piece == '\0') ) ||
						(CBView.movingPiece == 'p' && MovePath.rankDelta < 0) &&
						(MovePath.rankDistance == 1 || (MovePath.rankDistance == 2 && ChessGame.fromRank == 6 && CBView.squares[5][ChessGame.toFile].piece == '\0')) )
					{
						bPawnMoveValid = true;
					}
					if( bPawnMoveValid == true && MovePath.rankDistance == 2 )
					{
						// Records the file and fromRank + rankDelta, for example " e3" for e2e4.
						ChessGame.lastNotation = " " + "abcdefgh".charAt(ChessGame.fromFile);
						ChessGame.lastNotation += String.valueOf(ChessGame.fromRank+MovePath.rankDelta);
					}
				}
			}
			else if( MovePath.fileDistance == 1 && // Capturing move
					(CBView.movingPiece == 'P' && MovePath.rankDelta == 1 ||	
				 	 CBView.movingPiece == 'p' && MovePath.rankDelta == - 1))
			{
				String[] sLastMove = new String[3];
				int nEpRank;
				
				if( CBView.movingPiece == 'P' )
				{
					sLastMove[0] = "b";
					sLastMove[1] = "7";
					sLastMove[2] = "5";
					nEpRank = 4;
				}
				else
				{
					sLastMove[0] = "w";
					sLastMove[1] = "2";
					sLastMove[2] = "4";
					nEpRank = 3;
				}
				
				// A capture onto an occupied square needs a piece of the other colour, told by its
				// index in pieceSymbols.
				if( CBView.squares[ChessGame.toRank][ChessGame.toFile].piece != '\0' )
				{
					if( (pieceSymbols.indexOf(CBView.squares[ChessGame.toRank][ChessGame.toFile].piece) < 6 && CBView.movingPiece == 'p') ||
						(pieceSymbols.indexOf(CBView.squares[ChessGame.toRank][ChessGame.toFile].piece) > 5 && CBView.movingPiece == 'P')	)
					{
						// All ok...
						bPawnMoveValid = true;
					}
				}
				else
				{
					// Allow to capture en passant...
					String sFile = ChessGame.engineMoveText.substring(2,3);
					if( ChessGame.currentMoveText.startsWith(sFile + sLastMove[1] + sFile + sLastMove[2]) )
					{
						setEnPassantPiece( CBView.squares[nEpRank][ChessGame.toFile].piece );
						CBView.squares[nEpRank][ChessGame.toFile].piece = '\0';
						bPawnMoveValid = true;
					}
				}
			}
			
			if( bPawnMoveValid == true )
			{
				// Reaching rank 7 as white or rank 0 as black means promotion; the dialog result
				// is handled through pendingPawnMove.
				if( (CBView.movingPiece == 'P' && ChessGame.toRank == 7) ||
					(CBView.movingPiece == 'p' && ChessGame.toRank == 0) )
				{
					// With Bluetooth and a pawn of the colour whose moves are sent, the dialog's
					// choice completes the move and sends it.
					if( MainActivity.bluetoothActive == true &&
						(CBView.movingPiece == 'P' && ChessGame.playerSide == PlayerSide.BLACK ||
						 CBView.movingPiece == 'p' && ChessGame.playerSide == PlayerSide.WHITE) )
					{
						ChessGame.pendingPawnMove = this;
						MainActivity.showPromotionDialog();
						ChessGame.awaitingPromotion = true;
					}
					else
					{
						if( ChessGame.isTakeback == false )
						{
							ChessGame.pendingPawnMove = this;
							MainActivity.showPromotionDialog();
							ChessGame.awaitingPromotion = true;
						}
					}
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Completes a promotion once pendingPiece holds the chosen piece letter. It places the
		 * piece and animates it, tests whether the opponent is now in check or mate, and appends
		 * the last three record characters: piece, captured piece and mark. It then clears the
		 * promotion state and flags an engine move when the engine plays the side now to move.
		 */
		public void commitPawnMove()
		{
			ChessGame.awaitingPromotion = true;
			CBView.instance.animation.running = true;
			CBView.instance.animation.takenPiece = ChessGame.getCapturedPiece();
			CBView.squares[ChessGame.toRank][ChessGame.toFile].piece =
				CBView.instance.animation.animPiece =
					ChessGame.pendingPiece;
			// The move list gets the promotion letter, as loadHistory writes it ("h7h8q"), so the move
			// is complete there and requestEngineMove adds nothing to it
			ChessGame.moveListText += Character.toLowerCase( ChessGame.pendingPiece );
			ChessGame.engineMoveText = "";
			
			// Now check if opponents king would be threatened by the move...
			if( CBView.movingPiece < 'S' )
			{
				ChessGame.isCheck = checkAttackers( ChessGame.this, ChessGame.blackKingRank, ChessGame.blackKingFile, false, 0, 0 );
				if( ChessGame.isCheck == true )
				{
					requestEngineMove( ChessGame.blackKingRank, ChessGame.blackKingFile );						
				}
			}
			else
			{
				ChessGame.isCheck = checkAttackers( ChessGame.this, ChessGame.whiteKingRank, ChessGame.whiteKingFile, true, 0, 0 );						
				if( ChessGame.isCheck == true )
				{
					requestEngineMove( ChessGame.whiteKingRank, ChessGame.whiteKingFile );						
				}								
			}
			
			// appendMove receives a three-character tail, which completes the four characters
			// written before the dialog into one 7-character record.
			ChessGame.appendMove(
				new StringBuilder()
				.append("").append(ChessGame.pendingPiece).append(ChessGame.getCapturedPiece())
				.append(ChessGame.isCheckmate == true ? "#" :
						ChessGame.isCheck == true ? "+" : " ").toString());
			
			ChessGame.whiteToMove = ChessGame.historyText.length() % 14 == 0;
			ChessGame.fullMoveNumber = ChessGame.historyText.length() / 14;
			ChessGame.pendingPiece = '\0';
			ChessGame.awaitingPromotion = false;
			ChessGame.engineMoveText = null;
			CBView.instance.invalidate();
			
			// engineMovePending is set only when the engine is running and plays the side now to
			// move.
			if( (MainActivity.engineState == CBView.Side.WHITE && ChessGame.whiteToMove == true ||
				 MainActivity.engineState == CBView.Side.BLACK && ChessGame.whiteToMove == false) &&
				 MainActivity.engineRunning == true )
			{
				CBView.engineMovePending = true;
			}			
		}
	}
	
	public class QueenMove
	{
		static public boolean test(QueenMove q)
		{
			return q.matchesQueenMove();
		}
		
		public final boolean matchesQueenMove()
		{
			// Queen checks...either straight line OR diagonally free...
			return checkStraightPath( ChessGame.this ) == true ||
				   checkDiagonalPath( ChessGame.this ) == true;
		}
	}
	
	/**
	 * Flags for the history. When bInMemory is set, appendMove skips file writes for ordinary
	 * records and for truncation, and loadHistory replays historyText without reading the file.
	 */
	static public class HistoryState
	{
		static public int index;
		static public String moveText;
		static public String lastMove;
		static public String textBuffer;
		static public boolean bInMemory;
		static public boolean bRestored;
		static public boolean bPending;
		static public boolean bReloaded;
		static public boolean bPostponed;
		static public boolean loaded;
		static public boolean[] historyFlags = { false, false, false, false };
	}
	
	/**
	 * Filled by computeDeltas for the move being tested: signed deltas and their absolute
	 * distances. candidateMoves holds the attacker lists that collectAttackers builds.
	 */
	static public class MovePath
	{
		static public int rankDelta = 0;
		static public int fileDelta = 0;
		static public int rankDistance = 0;
		static public int fileDistance = 0;
		static public ArrayList<ArrayList<String>> candidateMoves = new ArrayList<ArrayList<String>>();
	}
	
	/**
	 * NULL until the first Bluetooth move fixes it; the moves sent are those of the colour
	 * opposite to this side.
	 */
	public enum PlayerSide
	{
		NULL,
		WHITE,
		BLACK
	}
	
	/**
	 * Returns true only for a diagonal (equal file and rank distances) with every square strictly
	 * between the two squares empty. The walk steps one file and one rank at a time and stops on
	 * reaching the target file. It relies on the constructor having already rejected zero-length
	 * moves, which would divide by zero.
	 */
	public final boolean isDiagonalPathClear()
	{
		boolean bDiagonalLine = false;
		
		if( MovePath.fileDistance == MovePath.rankDistance )
		{
			bDiagonalLine = true;
			
			int nClearRank = ChessGame.fromRank;
			int nClearFile = ChessGame.fromFile;
			int nFileDir = MovePath.fileDelta / MovePath.fileDistance;
			int nRankDir = MovePath.rankDelta / MovePath.rankDistance;
		
			do
			{
				nClearFile += nFileDir;
				nClearRank += nRankDir;
				
				if( nClearFile == ChessGame.toFile )
				{
					break;
				}
				else if( CBView.squares[nClearRank][nClearFile].piece != '\0' )
				{
					bDiagonalLine = false;
					break;
				}
			}
			while( true);
		}
		return bDiagonalLine;
	}
	/**
	 * Returns true only for a move along one file or one rank with no piece strictly between the
	 * two squares. The step sign comes from the longer axis, for example fileDelta -3 gives -1,
	 * and the walk stops on reaching the target file or rank.
	 */
	public final boolean isStraightPathClear()
	{
		boolean bStraightLine = false;

		if( MovePath.fileDelta == 0 || MovePath.rankDelta == 0 )
		{
			bStraightLine = true;
			
			int nClearRank = ChessGame.fromRank;
			int nClearFile = ChessGame.fromFile;
			
			int nClearDir = MovePath.fileDistance > MovePath.rankDistance ? MovePath.fileDelta/MovePath.fileDistance : MovePath.rankDelta / MovePath.rankDistance;
			
			do
			{
				if( MovePath.fileDelta != 0 )
				{
					nClearFile += nClearDir;
				
					if( nClearFile == ChessGame.toFile )
					{
						break;
					}
					else if( CBView.squares[nClearRank][nClearFile].piece != '\0' )
					{
						bStraightLine = false;
						break;
					}
				}
				else
				{
					nClearRank += nClearDir;
					
					if( nClearRank == ChessGame.toRank )
					{
						break;
					}
					else if( CBView.squares[nClearRank][ChessGame.fromFile].piece != '\0' )
					{
						bStraightLine = false;
						break;
					}					
				}
			}
			while( true);
		}
		return bStraightLine;
	}
	
	/**
	 * Plays the move from (fromRank, fromFile) to (toRank, toFile) and records what it captured;
	 * an en passant pawn takes the place of the empty destination as the captured piece. During a
	 * takeback with a pending promotion, the promoted letter at index 4 of engineMoveText goes
	 * onto the destination instead of the pawn.
	 */
	public final void ExecuteMove()
	{
		// Did we capture siomething ?
		CBView.Square[][] sqSquares = CBView.squares;
		
		ChessGame.capturedPiece = sqSquares[ChessGame.toRank][ChessGame.toFile].piece != '\0' ? sqSquares[ChessGame.toRank][ChessGame.toFile].piece : '\0';
		
		if( ChessGame.enPassantPiece != '\0' )
		{
			ChessGame.capturedPiece = ChessGame.enPassantPiece;
		}
		
		if( ChessGame.isTakeback == true &&
			ChessGame.awaitingPromotion == true )
		{
			sqSquares[ChessGame.toRank][ChessGame.toFile].piece = ChessGame.engineMoveText.charAt(4);
		}
		else
		{
			sqSquares[ChessGame.toRank][ChessGame.toFile].piece = sqSquares[ChessGame.fromRank][ChessGame.fromFile].piece;
		}
		CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece = '\0';
		
		// While a promotion is pending, the board is redrawn after the dialog choice instead of
		// here.
		if( ChessGame.awaitingPromotion == false ) // If dealt with promotion, will trigger within Promotion dialog callback...
		{
			CBView.instance.invalidate();
		}
	}
	
	/**
	 * For example, e2 to e4 (file 4, rank 1 to file 4, rank 3) gives fileDelta 0, rankDelta 2,
	 * fileDistance 0 and rankDistance 2.
	 */
	public final void computeDeltas()
	{
		MovePath.fileDelta = ChessGame.toFile - ChessGame.fromFile;
		MovePath.rankDelta = ChessGame.toRank - ChessGame.fromRank;
		
		MovePath.fileDistance = Math.abs(MovePath.fileDelta);
		MovePath.rankDistance = Math.abs(MovePath.rankDelta);
	}
	
	/**
	 * First filter on a move: the source piece must belong to the side to move, upper case below
	 * 'Z' for white and lower case above 'a' for black. An occupied destination must hold an enemy
	 * piece, except that in Chess960 a king may be dropped on its own rook to castle. An empty
	 * destination passes.
	 */
	public final boolean isMoveValid()
	{
		boolean bResult = false;
		
		if( (ChessGame.whiteToMove == true && CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece < 'Z') || // Only move white piece on whites move
			(ChessGame.whiteToMove == false && CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece > 'a'))  // Only black..
		{
			if( CBView.squares[ChessGame.toRank][ChessGame.toFile].piece != '\0' )
			{
				if( ChessGame.whiteToMove == true )
				{
					// Allow capture move, or king onto own rook when castling in Chess960
					if( CBView.squares[ChessGame.toRank][ChessGame.toFile].piece > 'a' ||
						(MainActivity.chess960 == true && CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece == 'K' && CBView.squares[ChessGame.toRank][ChessGame.toFile].piece == 'R') )
					{
						return true;
					}
					return false;
				}
				if( CBView.squares[ChessGame.toRank][ChessGame.toFile].piece >= 'Z' &&
					!(MainActivity.chess960 == true && CBView.squares[ChessGame.fromRank][ChessGame.fromFile].piece == 'k' && CBView.squares[ChessGame.toRank][ChessGame.toFile].piece == 'r') )
				{
					return false;
				}
			}
			bResult = true;
		}
		return bResult;
	}
}
