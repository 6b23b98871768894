/*
 * Keeps saved games in the SQLite table "games" and moves one game at a time between that table
 * and static fields shared with the board code. listGames fills the parallel title and id lists of
 * GameListActivity. loadGame takes an index into those lists, copies the row into the statics and
 * builds a prefixed position string, which loadPosition parses as a FEN onto CBView's squares and
 * ChessGame's state. saveGame reads the current position and move list from the backup and history
 * files, then inserts or updates a row keyed by gameDate, and deleteGame removes the row whose id
 * was last set.
 */
package com.rb0815.chessdroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.Gravity;
import android.widget.Toast;

import com.rb0815.chessdroidfree.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.StringTokenizer;

/** Klasse zum Laden und Speichern (mit History) angefangener Spiele. */
public class GameDatabase extends SQLiteOpenHelper
{
  // Projekt-Variablen
  public Context context;
  /**
   * Row id of the game last loaded; deleteGame removes the row with this id.
   */
  public static int gameId;
  /**
   * Matched against the datetime column in saveGame; as a 12-digit value it also forms the start
   * of the position prefix built in loadGame.
   */
  public static long gameDate;
  public static String variant, whitePlayer, blackPlayer;
  /**
   * Starts as "" so saveGame's character loop has a string to walk even if reading the history
   * file fails before moves is set.
   */
  public static String position, moves = "";
  public static int movesWhite, movesBlack;
  public static int timerWhite, timerBlack;
  public static String comment;
  /**
   * Replaced on every currentTimestamp call.
   */
  public static Calendar calendar;

  // Konstruktor
  public GameDatabase(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version)
  {
    // The name and version arguments are not used; the file is always "chessCaseDB.db" at version
    // 1.
    super(context, "chessCaseDB.db", factory, 1);
    this.context = context;
  }

  /**
   * Packs local time into one sortable number, YYYYMMDDhhmm, from year×10^8, month×10^6, day×10^4,
   * hour×100 and minute. The long literal keeps year×10^8 from overflowing int. The month gets +1
   * because Calendar counts from 0, so March, index 2, adds 3×1000000.
   */
  public static long currentTimestamp()
  {
    calendar = Calendar.getInstance();
    // Ganzzahl der aktuellen Zeitangabe (für Archiv sortierbar)
    return(calendar.get(Calendar.YEAR) * 100000000L +
           (calendar.get(Calendar.MONTH) + 1) * 1000000 +
           calendar.get(Calendar.DATE) * 10000 +
           calendar.get(Calendar.HOUR_OF_DAY) * 100 +
           calendar.get(Calendar.MINUTE));
  }

  /**
   * Expects position to be a 14-character prefix followed by a FEN; anything shorter than 15
   * characters gets the standard setup. For example, an empty stored position loads as 12
   * timestamp digits + 1 variant character + "/" = 14 characters, which takes the standard branch.
   */
  public static void loadPosition()
  {
    // Figuren auf dem Board positionieren
    if(position.length() < 15)
      CBView.setupStandardBoard();
    else
    {
      int sep = position.indexOf(' ');
      // Moving past the space makes the placement substring include it; the trailing space sorts
      // below 'A' and Character.getNumericValue(' ') is -1, so it clears no squares.
      sep++;

      StringTokenizer st = new StringTokenizer(position.substring(14, sep), "/");
      // FEN lists ranks from the top, so parsing starts at rank index 7 and counts down once per
      // "/" token.
      int iRank = 7;
      while(st.hasMoreElements())
      {
        String strToken = (String)st.nextElement();
        int iStrSz = strToken.length();
        int iFile = 0, iSaveCol = 0;

        for(int iChar = 0; iChar < iStrSz; iChar++)
        {
          // Digits sort below 'A', so they are read as runs of empty squares; for example, "3"
          // clears three squares and advances iFile by 3.
          if(strToken.charAt(iChar) < 'A')
          {
            int emptyFields = Character.getNumericValue(strToken.charAt(iChar));
            for(int iEFld = 0; iEFld < emptyFields; iEFld++)
            {
              CBView.squares[iRank][iFile].piece = 0;
              iFile++;
            }
          }
          else
          {
            // The FEN letter itself is stored as the piece code, with 'K' taken as the white king
            // and 'k' as the black king below.
            CBView.squares[iRank][iFile].piece = strToken.charAt(iChar);

            // Spezialfall Randstellung:  Königs-Felder und Türme setzen
            if(CBView.squares[iRank][iFile].piece == 'K')
            {
              ChessGame.whiteKingFile = iFile;
              ChessGame.kingStartFile = iFile;
              ChessGame.whiteKingRank = iRank;
            }
            else if(CBView.squares[iRank][iFile].piece == 'k')
            {
              ChessGame.blackKingFile = iFile;
              ChessGame.blackKingRank = iRank;
            }

            // Chess960: Spalten der Türme in der obersten Reihe merken
            if(MainActivity.chess960 && iRank == 7)
              if(CBView.squares[iRank][iFile].piece == 'r')
              {
                // Only black rooks on the top rank are stored, from left to right, while
                // chess960 is set.
                ChessGame.rookFiles[iSaveCol] = iFile;
                iSaveCol++;
              }
            iFile++;
          }
        }
        iRank--;
      }

      // FEN-Parameter
      st = new StringTokenizer(position.substring(sep), " ");
      // Reads the fields after the placement in FEN order: side to move, castling, en passant,
      // halfmove clock and fullmove number; any further fields are ignored.
      int iCPara = 0;
      while(st.hasMoreElements())
      {
        String strToken = (String)st.nextElement();
        switch(iCPara)
        {
          case 0:
            NewPosition.whiteToMove = (strToken.charAt(0) == 'w');
            ChessGame.whiteToMove = NewPosition.whiteToMove;
            break;

          case 1:   // Rochaden: a right missing from the field is gone (index 0 queen side, 1 king side)
            Stockfish.sCastle = strToken;
            // A flag is true when its letter is absent. For example, "Kq" sets the white
            // queen-side and black king-side flags true and the other two false.
            ChessGame.whiteCastleFlags[0] = strToken.indexOf('Q') < 0;
            ChessGame.whiteCastleFlags[1] = strToken.indexOf('K') < 0;
            ChessGame.blackCastleFlags[0] = strToken.indexOf('q') < 0;
            ChessGame.blackCastleFlags[1] = strToken.indexOf('k') < 0;
            break;

          case 2:   // Enpassant-Feld ->  letzter Zug
            // When an en-passant square is given it becomes lastNotation; "-" leaves the previous
            // value in place.
            if(strToken.charAt(0) != '-')
              ChessGame.lastNotation = strToken;
            break;

          case 3:
            ChessGame.halfMoveClock = Integer.parseInt(strToken);
            break;

          case 4:   // Zugnummer
            ChessGame.fullMoveNumber = Integer.parseInt(strToken);
            break;
        }
        iCPara++;
      }
    }
  }

  // Datenbank anlegen
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // This column order fixes the indexes 0–11 that listGames and loadGame read by position.
    String createCmd =
      String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY," +
                    "%s LONG,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT," +
                    "%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s TEXT)",
                    "games", "_id", "datetime", "c960", "playerW", "playerB",
                    "position", "moves", "nmovesW", "nmovesB", "timerW",
                    "timerB", "comment");
    db.execSQL(createCmd);
  }

  /**
   * No migration is done; the schema comes only from onCreate.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  { }

  // Spiel löschen
  public void deleteGame()
  {
    SQLiteDatabase dbWrite = getWritableDatabase();
    // The id comes from the static gameId, so a game must have been selected through loadGame
    // first.
    dbWrite.delete("games", "_id=" + String.valueOf(GameDatabase.gameId), null);
    dbWrite.close();
  }

  // Reihenfolge der Tabellenfelder: _id, datetime, c960, playerW, playerB,
  // position, moves, nmovesW, nmovesB, timerW, timerB, comment
  public boolean listGames(String sQuery)
  {
    // sQuery must return the table's columns in onCreate order, since each row is read by indexes
    // 0–3.
    SQLiteDatabase dbRead = getWritableDatabase();
    // Both lists are cleared and filled together so that index i of gameTitles matches index i of
    // gameIds, which loadGame relies on.
    GameListActivity.gameTitles.clear();
    GameListActivity.gameIds.clear();

    Cursor cursor = dbRead.rawQuery(sQuery, null);
    cursor.moveToFirst();
    // An empty result shows a centered toast and returns false after closing the cursor and the
    // database.
    int iRecs = cursor.getCount();
    if(iRecs == 0)
    {
      Toast noGamesToast = Toast.makeText(context,
        context.getResources().getString(R.string.noGamesInDB), Toast.LENGTH_SHORT);
      noGamesToast.setGravity(Gravity.CENTER, 0, 0);
      noGamesToast.show();
      cursor.close();
      dbRead.close();
      return false;
    }

    // SQL-Scan
    while(!cursor.isAfterLast())
    {
      String spDate = cursor.getString(1);
      // Slices the 12-digit datetime, so "YYYYMMDDhhmm" becomes "YYYY-MM-DD hh:mm".
      String dateTime = spDate.substring(0, 4) + "-" + spDate.subSequence(4, 6) +
        "-" + spDate.substring(6, 8) + " " + spDate.substring(8, 10) + ":" +
        spDate.substring(10);
      // The title continues with the c960 flag and the white player, for example "...  F - name".
      dateTime += "  " + cursor.getString(2) + " - " + cursor.getString(3);
      GameListActivity.gameTitles.add(dateTime);
      GameListActivity.gameIds.add(cursor.getInt(0));
      cursor.moveToNext();
    }
    cursor.close();
    dbRead.close();
    return true;
  }

  // einzelnes Schachspiel laden
  public void loadGame(int gameToLoad)
  {
    SQLiteDatabase dbRead = getReadableDatabase();
    // gameToLoad is an index into the list from the last listGames call, not a row id.
    GameDatabase.gameId = GameListActivity.gameIds.get(gameToLoad);
    String query = String.format("SELECT * FROM %s WHERE %s=\"%s\"",
      "games", "_id", GameDatabase.gameId);
    Cursor cursor = dbRead.rawQuery(query, null);
    // If no row matches, the static fields keep their previous values.
    if(cursor.moveToFirst())
    {
      GameDatabase.gameDate = cursor.getLong(1);
      GameDatabase.variant = cursor.getString(2);
      GameDatabase.whitePlayer = cursor.getString(3);
      GameDatabase.blackPlayer = cursor.getString(4);
      // Puts back the 14-character prefix that saveGame strips (12-digit date, variant flag, "/")
      // in front of the stored FEN, the form loadPosition expects.
      GameDatabase.position = gameDate + variant + "/" + cursor.getString(5);
      GameDatabase.moves = cursor.getString(6);
      GameDatabase.movesWhite = cursor.getInt(7);
      GameDatabase.movesBlack = cursor.getInt(8);
      GameDatabase.timerWhite = cursor.getInt(9);
      GameDatabase.timerBlack = cursor.getInt(10);
      GameDatabase.comment = cursor.getString(11);     
    }

    // DB-Datensatz auslesen, fertig
    cursor.close();
    dbRead.close();
  }

  // Spielstand speichern
  public void saveGame()
  {
    String text;
    SQLiteDatabase dbWrite = getWritableDatabase();
    // Rows are identified by gameDate: a count of 0 means insert, anything else means update.
    String query = "SELECT COUNT(*) AS COUNT FROM games WHERE datetime=" +
      "\"" + gameDate + "\"";
    Cursor cursor = dbWrite.rawQuery(query, null);
    if(cursor.moveToFirst())
    {
      // aktuelles Board und praktische Zugliste holen
      try
      {
        // Opens position.txt as the new ChessGame.backupFile; an empty file leaves position null,
        // which is stored as "".
        ChessGame.backupFile = new RandomAccessFile(new File(CBView.filesDir,
          "position.txt"), "rwd");
        if(ChessGame.backupFile.length() == 0)
          position = null;
        else
        {
          ChessGame.backupFile.seek(0);
          position = ChessGame.backupFile.readLine();
        }

        // Reads only the first line of the history file, which ChessGame must already have open.
        ChessGame.historyFile.seek(0);
        moves = ChessGame.historyFile.readLine();
        if(moves == null)
          moves = "";
      }
      catch(IOException e)
      {
        // On an IOException, any field not yet read keeps its earlier value.
        e.printStackTrace();
      }

      // Nullzeichen durch Leerzeichen ersetzen
      text = "";
      // Builds the stored text one character at a time; GameDatabase.moves itself is not changed.
      for(int i = 0; i < GameDatabase.moves.length(); i++)
      {
        char ch = GameDatabase.moves.charAt(i);
        text += (ch == 0) ? ' ' : ch;
      }

      int count = cursor.getInt(0);
      if(count == 0)
      {
        // neuen Datensatz mit ContentValues einfügen
        ContentValues values = new ContentValues();
        values.put("datetime", gameDate);
        // "F" marks a chess960 game and "-" a standard one; loadGame puts this character into the
        // position prefix.
        values.put("c960", (MainActivity.chess960) ? "F" : "-");
        values.put("playerW", whitePlayer);
        values.put("playerB", blackPlayer);
        // The stored position drops the 14-character prefix, and loadGame adds it back.
        // An empty position.txt stands for the standard start, which loadGame sets up from "".
        values.put("position", position == null ? "" : position.substring(14));
        values.put("moves", text);
        values.put("nmovesW", movesWhite);
        values.put("nmovesB", movesBlack);
        values.put("timerW", timerWhite);
        values.put("timerB", timerBlack);
        values.put("comment", comment);
        dbWrite.insert("games", null, values);
      }
      else
      {
        // alten Datensatz mit SQL-Update ergänzen
        ContentValues values = new ContentValues();
        // An update rewrites only the players, moves, move counts and comment; datetime, c960,
        // position and timers keep their values from the insert.
        values.put("playerW", whitePlayer);
        values.put("playerB", blackPlayer);
        values.put("moves", text);
        values.put("nmovesW", movesWhite);
        values.put("nmovesB", movesBlack);
        values.put("comment", comment);
        dbWrite.update("games", values, "datetime=?",
          new String[] { String.valueOf(gameDate) });
      }
    }
    // The count cursor stays open through the insert or update and is closed here together with
    // the database.
    cursor.close();
    dbWrite.close();
  }
}
