/*
 * Tests saving, listing, loading and deleting games. startGame sets the engine side and writes
 * position.txt and moves.txt before Host.start(), so each save captures a known game. The list
 * activity is built from the intent that MainActivity started, and a title is formed from the
 * position's leading digits and the two players.
 */
package com.rb0815.chessdroid;

import static com.rb0815.chessdroid.StartTest.rank;
import static com.rb0815.chessdroid.StartTest.writeAppFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameListTest {

	static MainActivity startGame(String position, String moves, int engineSide) throws Exception {

		RuntimeEnvironment.getApplication().getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit()
				.putInt("STATE_ENGINE", engineSide).commit();
		writeAppFile("position.txt", position);
		writeAppFile("moves.txt", moves);
		return Host.start();
	}

	@Test
	public void savedGamesAreListedNewestFirstAndTheOlderIsLoadedAndDeleted() throws Exception {

		// The NUL separators in moves.txt come back as spaces when the loaded game is written out
		// again.
		MainActivity main = startGame("202401011200-/", "e2e4 \0 e7e5 \0 ", 0);
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SAVE_GAME));
		main = startGame("202402021200-/", "d2d4 \0 d7d5 \0 ", 2);
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SAVE_GAME));
		Host.taps("c2 c4");	// the engine answers; the second save updates the game's row
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SAVE_GAME));
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_LOAD_GAME));
		GameListActivity list = Robolectric.buildActivity(GameListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView view = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		// Saving the same game twice keeps one row, so there are two entries.
		assertEquals(2, view.getAdapter().getCount());
		// Newest first; engine side 2 puts Engine in black's place.
		assertEquals("2024-02-02 12:00  White - Engine", view.getAdapter().getItem(0));
		assertEquals("2024-01-01 12:00  White - Black", view.getAdapter().getItem(1));

		// Picking the older game closes the list and restores its position, with white to move.
		shadowOf(view).performItemClick(1);
		Host.settle();
		assertTrue(list.isFinishing());
		assertEquals("....P...", rank(3));
		assertEquals("....p...", rank(4));
		assertEquals("PPPP.PPP", rank(1));
		assertEquals("e7-e5", MainActivity.topMoveText.getText().toString());
		assertTrue(ChessGame.whiteToMove);
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		assertEquals("202401011200-/", new String(Files.readAllBytes(new File(dir, "position.txt").toPath())));
		assertEquals("e2e4   e7e5   ", new String(Files.readAllBytes(new File(dir, "moves.txt").toPath())));

		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_DELETE_GAME));
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_LOAD_GAME));
		// Delete removes the loaded game and leaves only the newer one.
		assertEquals(1, GameListActivity.gameTitles.size());
		assertTrue(GameListActivity.gameTitles.get(0).startsWith("2024-02-02 12:00"));
	}

	@Test
	public void anEmptyArchiveShowsTheToastAndNoList() throws Exception {

		MainActivity main = Host.start();
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_LOAD_GAME));
		assertEquals("No games saved yet", ShadowToast.getTextOfLatestToast());
		// With nothing saved, no list activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
