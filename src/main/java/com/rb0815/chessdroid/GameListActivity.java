package com.rb0815.chessdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rb0815.chessdroidfree.R;

import java.io.IOException;
import java.util.ArrayList;

/** The list of saved games. */
public class GameListActivity extends Activity {

	public static final ArrayList<String> gameTitles = new ArrayList<String>();
	public static final ArrayList<Integer> gameIds = new ArrayList<Integer>();

	/** Saves the current game; a game saved before (same position timestamp) gets its row updated. */
	public static void saveGame(Context context) {

		if (ChessGame.historyText.isEmpty()) {	// saveGame reads a line of moves.txt
			Toast.makeText(context, R.string.nothingToSave, Toast.LENGTH_SHORT).show();
			return;
		}
		GameDatabase.gameDate = Long.parseLong(GameDatabase.position.substring(0, 12));
		GameDatabase.whitePlayer = MainActivity.engineState == CBView.Side.WHITE ? "Engine" : "White";
		GameDatabase.blackPlayer = MainActivity.engineState == CBView.Side.BLACK ? "Engine" : "Black";
		int records = ChessGame.historyText.length() / 7;
		GameDatabase.movesWhite = (records + 1) / 2 - (ChessGame.historyText.startsWith(".") ? 1 : 0);
		GameDatabase.movesBlack = records / 2;
		GameDatabase.timerWhite = CBTimer1.elapsedSeconds;
		GameDatabase.timerBlack = CBTimer2.elapsedSeconds;
		new GameDatabase(context, null, null, 1).saveGame();
		Toast.makeText(context, R.string.gameSaved, Toast.LENGTH_SHORT).show();
	}

	/** Lists the saved games, newest first; with none, listGames shows its toast and no list opens. */
	public static void open(Activity activity) {

		if (new GameDatabase(activity, null, null, 1).listGames(
				"SELECT _id, datetime, playerW, playerB FROM games ORDER BY datetime DESC"))
			activity.startActivity(new Intent(activity, GameListActivity.class));
	}

	/** Deletes the game that was loaded last. */
	public static void deleteLoadedGame(Context context) {

		if (GameDatabase.gameId == 0) {
			Toast.makeText(context, R.string.noGameLoaded, Toast.LENGTH_SHORT).show();
			return;
		}
		new GameDatabase(context, null, null, 1).deleteGame();
		GameDatabase.gameId = 0;
		Toast.makeText(context, R.string.gameDeleted, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, gameTitles));
		list.setOnItemClickListener((parent, view, position, id) -> loadGame(position));
		setContentView(list);
	}

	/** The picked game becomes position.txt and moves.txt, and the main board shows it at its last move. */
	private void loadGame(int index) {

		new GameDatabase(this, null, null, 1).loadGame(index);
		MainActivity.savePosition();
		try {
			ChessGame.historyFile.setLength(0);
			ChessGame.historyFile.writeBytes(GameDatabase.moves);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MainActivity.instance.reloadGame();
		finish();
	}
}
