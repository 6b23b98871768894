/*
 * Chooses the computer's move, either from opening-book text assets or by driving the native
 * engine with UCI command strings. doEngineMove tries the book first and passes a found move to
 * onSFResponse as a "bestmove" line; otherwise it starts the handshake by sending "uci".
 * onSFResponse works as a state machine keyed on the last command in sCommand and the reply. It
 * steps through isready, ucinewgame, two setoption commands, position and go depth, and stores the
 * final bestmove in the static sSFMove. setCastlingBans separately builds the castling field
 * sCastle from the board and the game history.
 */
package com.rb0815.chessdroid;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/*------------------------------------- Schnittstelle zu Stockfish -----------------------------------------*/

public class Stockfish
{
    /**
     * Set on readyok; while true, empty-string calls to onSFResponse send options instead of a
     * position.
     */
    public boolean bNeedSetOptions;
    /**
     * Counts setoption commands sent: 0 leads to Skill Level, 1 to UCI_Chess960, and 2 ends the
     * option phase.
     */
    private int iOptNeed = 0;
    /**
     * Static, so once the list passes 100 characters or no book line matches, the book stays off
     * for later calls.
     */
    public static boolean bOpeningMove = true;      // zum Suchen nach Eröffnungszügen

    /**
     * Castling field: a subset of KQkq, or "-" when no right was found.
     */
    public static String sCastle;                   // Rochademöglichkeiten für den Stockfish-Befehl
    public static String sNewCheckMove = "";        // wird an die Zugliste angehängt
    public static String sSFMove;                   // Zug von Stockfish, bzw. der Eröffnungs-Datenbank

    /**
     * Last command sent; onSFResponse uses it as the state that decides the next command.
     */
    public String sCommand;

    /*------------------------------------------ C++ - Schnittstelle ---------------------------------------------*/

    public native void main();
    public native void uciloop(String input);

    /*--------------------------- Ermittelt die Rochademöglichkeiten -----------------------------*/

    public static void setCastlingBans()
    {
        int hl = ChessGame.historyText.length();

        // Rights are derived only when no move has been played (an empty history or seven dots);
        // otherwise sCastle keeps its previous value.
        if (hl == 0 || (hl == 7 && ChessGame.historyText.equals(".......")))    // kein Zug -> Rochademöglichkeit ist da
        {
            sCastle = "";

            // Without chess960 (the same flag that switches UCI_Chess960 on), rights follow
            // the standard e1/a1/h1 squares, indexed as squares[rank][file].
            if (!MainActivity.chess960)
            {
                // Each right needs the king on e1/e8 and the rook in its home corner. Each right
                // found is added to sCastle and clears the matching flag (0 king side, 1 queen
                // side). Example: a white king on e1 with a rook only on h1 gives "K".
                if (CBView.squares[0][4].piece == 'K')  // König auf e1
                {
                    if (CBView.squares[0][7].piece == 'R')
                    {
                        sCastle += "K";
                        ChessGame.whiteCastleFlags[0] = false;
                    }

                    if (CBView.squares[0][0].piece == 'R')
                    {
                        sCastle += "Q";
                        ChessGame.whiteCastleFlags[1] = false;
                    }
                }

                if (CBView.squares[7][4].piece == 'k')
                {
                    if (CBView.squares[7][7].piece == 'r')
                    {
                        sCastle += "k";
                        ChessGame.blackCastleFlags[0] = false;
                    }

                    if (CBView.squares[7][0].piece == 'r')
                    {
                        sCastle += "q";
                        ChessGame.blackCastleFlags[1] = false;
                    }
                }
            }

            else
                if (ChessGame.historyText.length() == 0)    // nur vor dem ersten Zug
                {
                    // In Chess960 only the king's rank is checked, granting both rights. With the
                    // seven-dot history this branch adds nothing and sCastle ends as "-".
                    if (ChessGame.whiteKingRank == 0)       // für (weisse) Chess960-Stellung
                    {
                        ChessGame.whiteCastleFlags[1] = false;
                        ChessGame.whiteCastleFlags[0] = false;
                        sCastle += "KQ";
                    }

                    if (ChessGame.blackKingRank == 7)       // für (schwarze) Chess960-Stellung
                    {
                        ChessGame.blackCastleFlags[1] = false;
                        ChessGame.blackCastleFlags[0] = false;
                        sCastle += "kq";
                    }
                }

            if (sCastle.length() == 0) sCastle = "-";
        }
    }

    /*-------------------------------------- Engine-Zug ------------------------------------------*/

    public void doEngineMove()
    {
        boolean foundBook = false;  // zeigt, ob ein Buch-Zug gefunden wurde

        // Opening BOOK, nur aus der Grundstellung

        if (GameDatabase.position.length() == 14)
        {
            // Eröffnungsbuch in Assets
            AssetManager am = MainActivity.instance.getAssets();

            // Reached only when GameDatabase.position has exactly 14 characters; longer values
            // carry a FEN from index 14, so set-up positions skip the book.
            Random rnd = new Random();

            // Erster Zug
            if (ChessGame.moveListText.length() == 0)
            {
                // Used when the asset can't be read or the weights add up to less than the drawn
                // key.
                String bookMove = "d2d4 ";

                // Weighted draw: rndKey is 0..999, and the three digits after ';' on each line are
                // summed until the total reaches the key. Example: weights 400, 350 and 250 with
                // key 500 pick the second line, because 400 < 500 <= 750.
                int rndKey = rnd.nextInt(1000);
                int rndSum = 0;
                try                                  // erster Zug, gewichtet nach den Zahlen in der Datei
                {
                    InputStream stream = am.open("openings0.txt");
                    InputStreamReader sReader = new InputStreamReader(stream);
                    BufferedReader bReader = new BufferedReader(sReader);
                    String temp;
                    while ((temp = bReader.readLine()) != null)
                    {
                        int hi = temp.indexOf(';');
                        rndSum += Integer.parseInt(temp.substring(hi + 1, hi + 4));     // Stellen nach ;
                        if (rndSum >= rndKey)                                           // je nach Zahlenwert
                        {
                            bookMove = temp.substring(0, 4);  // zufälliger Start-Zug
                            break;
                        }
                    }
                    bReader.close();
                    sReader.close();
                    stream.close();
                }
                catch (IOException e) {e.printStackTrace();}

                foundBook = true;
                // Sends the book move through the same path as an engine reply, so it ends up in
                // sSFMove.
                onSFResponse("bestmove " + bookMove);
            }
            // Suchen nach Fortsetzungen
            else if (bOpeningMove)
            {
                if (ChessGame.moveListText.length() > 100)  // Eröffnung endet nach ca. 20 Halbzügen
                    bOpeningMove = false;
                else
                {
                    // letztes Leerzeichen sicherstellen
                    String s = ChessGame.moveListText;
                    // The trailing space keeps the prefix match aligned to whole moves and makes
                    // sl below point at the first character of the next move.
                    if (!s.endsWith(" "))
                        s += " ";

                    ArrayList<String> greaterThanSeq = new ArrayList<String>();     // Liste mit Strings, die mit
                                                                                    // moveListText beginnen
                    try          // aktuelle Zugkombination suchen
                    {
                        InputStream stream = am.open("openings_full.txt");
                        InputStreamReader sReader = new InputStreamReader(stream);
                        BufferedReader bReader = new BufferedReader(sReader);
                        String temp;
                        while ((temp = bReader.readLine()) != null)
                            if (temp.startsWith(s, 4))
                                greaterThanSeq.add(temp.substring(4));              // ersten 4 Zeichen weglassen
                        bReader.close();
                        sReader.close();
                        stream.close();
                    }
                    catch (IOException e) {e.printStackTrace();}

                    if (greaterThanSeq.isEmpty())
                       bOpeningMove = false;
                    else
                    {
                        // Einen zufälligen String aus der ArrayList wählen
                        String line = greaterThanSeq.get(rnd.nextInt(greaterThanSeq.size()));

                        // Zug nach der bisherigen Zugfolge
                        int sl = s.length();
                        // Example: s = "e2e4 e7e5 " (sl 10) and a line continuing "e2e4 e7e5 g1f3
                        // " before its ';' give "g1f3"; a non-space at sl+4 means a promotion
                        // letter, so 5 characters are taken. If the ';' is not past sl, no book
                        // move is taken and the engine is asked.
                        if (line.indexOf(';') > sl)                                 // Semikolon erst nach dem nächsten Zug
                        {
                            // Stockfish: 4 Zeichen, bei Umwandlung 5
                            String bookMove = line.substring(sl, sl + (line.charAt(sl + 4) != ' ' ? 5 : 4));

                            foundBook = true;
                            onSFResponse("bestmove " + bookMove);
                        }
                    }
                }
            }
        }

        if (!foundBook)
        {
            // Starts the UCI handshake; onSFResponse, given each reply, chains the remaining
            // commands.
            sCommand = "uci";
            sendCommand();
            main();
        }

        // Example: a history length of 0 or 14 means white to move, and 7 means black.
        ChessGame.whiteToMove = (ChessGame.historyText.length() % 14 == 0);
        CBView.movingPiece = '\0';
    }

    /*------------------------------ Stockfish antwortet, neue Anfrage wird gesendet --------------------------------*/

    public void onSFResponse(String s)     // s enthält den gerade empfangenen String
    {
        // The length check keeps substring(0, 8) in range. A bestmove is only stored, and nothing
        // is sent, which ends the exchange.
        if (s.length() > 7 && s.substring(0, 8).equals("bestmove"))
        {
            sSFMove = s;
        }
        else
        {
            // --------------------------- Stockfish logik -----------------------------------

            if (sCommand.equals("uci"))
                sCommand = "isready";
            else
            if (sCommand.equals("isready"))
            {
                // Replies to isready other than readyok are ignored; readyok leads to ucinewgame
                // and opens the option phase.
                if (!s.equals("readyok"))
                    return;
                else
                {
                    sCommand = "ucinewgame";
                    bNeedSetOptions = true;
                    iOptNeed = 0;
                }
            }

            else
                if (s.equals(""))       // es soll eine Zugvorgabe gemacht werden
                {
                    // An empty string asks for the next command: one setoption per call, then a
                    // call that only ends the option phase without sending, and after that a
                    // position command.
                    if (bNeedSetOptions)
                    {
                        if (iOptNeed >= 2)
                        {
                            bNeedSetOptions = false;
                            return;
                        }
                        else
                        if (iOptNeed == 0)       // Spielstärke auf max
                            sCommand = "setoption name Skill Level value 20";
                        else
                        if (iOptNeed == 1)       // 960 an- oder ausschalten
                            sCommand = "setoption name UCI_Chess960 value " + (MainActivity.chess960 ? "true": "false");
                        iOptNeed++;
                    }
                    else       // --------------------------------------------- neue Position
                    {
                        // Positions of up to 14 characters mean the start position, and longer
                        // ones hold a FEN from index 14. Example: with no moves and no check move
                        // the command is just "position startpos".
                        sCommand = "position " + (GameDatabase.position.length() < 15 ? "startpos" : "fen " + GameDatabase.position.substring(14));
                        if (ChessGame.moveListText.length() > 0 || sNewCheckMove.length() > 0)
                            sCommand += " moves " + ChessGame.moveListText + " " + sNewCheckMove;
                    }
                }
                else
                    if (s.equals("posok"))
                    {
                        // bei wenigen Figuren eine Mindest-Suchtiefe verwenden
                        int nPieces = 0;
                        for (int r = 0; r < 8; r++)
                            for (int f = 0; f < 8; f++)
                                if (CBView.squares[r][f].piece != '\0')   // -> nPieces
                                    nPieces++;

                        int requestedDepth = MainActivity.engineDepth;
                        // Example: engineDepth 8 searches to depth 12 with 4 pieces and to depth
                        // 10 with 6, while engineDepth 15 is kept either way.
                        if (nPieces < 5) requestedDepth = Math.max(12, requestedDepth);
                        else if (nPieces < 7) requestedDepth = Math.max(10, requestedDepth);

                        // Every branch falls through to the single sendCommand below; a reply that
                        // matches none of them leaves sCommand unchanged, so it is sent again.
                        sCommand = "go depth " + requestedDepth;
                    }
            //-------------------------------------------------------------

                sendCommand();
        }
    }

    /*---------------------------------------------- sendCommand ------------------------------------------------*/

    public void sendCommand()
    {
        // Once the game is checkmate nothing reaches the engine, including the quit from
        // stopEngine.
        if (!ChessGame.isCheckmate)
            uciloop(sCommand);
    }

    /*--------------------------------------------------- stopEngine --------------------------------------------*/

    public void stopEngine()
    {
        sCommand = "quit";
        sendCommand();
        // The state becomes INACTIVE even when quit was not sent.
        MainActivity.engineState = CBView.Side.INACTIVE;
    }
}
