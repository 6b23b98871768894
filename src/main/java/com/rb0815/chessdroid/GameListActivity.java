package com.rb0815.chessdroid;

import android.app.Activity;

import java.util.ArrayList;

/** The list of saved games. */
public class GameListActivity extends Activity {

	public static final ArrayList<String> gameTitles = new ArrayList<String>();
	public static final ArrayList<Integer> gameIds = new ArrayList<Integer>();
}
