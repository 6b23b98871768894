/*
 * Plays a two-player game over Bluetooth against a simulated peer. The shadow adapter lists one
 * bonded device. Either the app connects to it from the menu, or the peer connects to the
 * listening server socket. Moves travel as text such as e2e4 or a7a8Q: sent reads what the app
 * wrote from the socket's output sink, and arrive writes the peer's move into its input feeder.
 * Tests then poll until ChessGame.historyText grows. MainActivity and ChessGame keep their state
 * in static fields, so each test begins with Host.start().
 */
package com.rb0815.chessdroid;

import static com.rb0815.chessdroid.StartTest.rank;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	private final BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

	@Before
	public void allowBluetooth() {

		Application app = RuntimeEnvironment.getApplication();
		// The permission lets the app list bonded devices; the single bonded peer is named Peer.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(peer).setName("Peer");
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
				.setBondedDevices(Collections.singleton(peer));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {

		// Checks up to 300 times, 10 ms apart (about three seconds), calling Host.settle between
		// checks, and fails if the condition is still false.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Host.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The peer connects to the listening app. */
	private BluetoothSocket acceptPeer() throws InterruptedException {

		// The shadow server socket hands the app a socket as if the peer had connected; the link
		// counts only once bluetoothActive turns true.
		BluetoothSocket s = shadowOf(MainActivity.bluetoothService.serverSocket).deviceConnected(peer);
		await(() -> MainActivity.bluetoothActive);
		return s;
	}

	/** What the app has written to the socket so far. */
	private static String sent(BluetoothSocket s) throws IOException {

		// Reads everything buffered, so each call returns only what was written since the previous
		// one; that's why a later check sees just d2d4.
		byte[] b = new byte[shadowOf(s).getOutputStreamSink().available()];
		shadowOf(s).getOutputStreamSink().read(b);
		return new String(b);
	}

	private static void arrive(BluetoothSocket s, String move) throws Exception {

		shadowOf(s).getInputStreamFeeder().write(move.getBytes());
		shadowOf(s).getInputStreamFeeder().flush();
		// One move adds 7 characters to historyText, so the wait ends once exactly this move is
		// recorded.
		int length = ChessGame.historyText.length() + 7;
		await(() -> ChessGame.historyText.length() == length);
	}

	@Test
	public void menuConnectsToPairedDeviceSendsMovesAndLocksSide() throws Exception {

		MainActivity activity = Host.start();	// the engine plays black by default
		activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_BLUETOOTH));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> MainActivity.bluetoothActive);
		BluetoothSocket s = MainActivity.bluetoothService.socket;
		Host.taps("e2 e4");
		assertEquals("e2e4", sent(s));
		// Rank 6 is black's pawn row; it is unchanged because with a peer linked the engine
		// doesn't reply.
		assertEquals("pppppppp", rank(6));	// the engine is off
		// While the app plays white, tapping a black pawn moves nothing.
		Host.taps("e7 e5");	// the peer's piece
		assertEquals("pppppppp", rank(6));
		activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_DISCONNECT));
		assertFalse(MainActivity.bluetoothActive);
	}

	@Test
	public void arrivingMoveIsPlayedAndClosedLinkEndsGame() throws Exception {

		Host.start();
		BluetoothSocket s = acceptPeer();
		Host.taps("e2 e4");
		assertEquals("e2e4", sent(s));
		arrive(s, "e7e5");
		assertEquals("....p...", rank(4));
		assertEquals("pppp.ppp", rank(6));
		Host.taps("a1 a2");	// refused: an own piece on the target
		assertEquals("....p...", rank(4));
		Host.taps("d2 d4");
		assertEquals("d2d4", sent(s));
		assertEquals("e2e4 e7e5 d2d4 ", ChessGame.moveListText);
		assertEquals("....p...", rank(4));
		shadowOf(s).getInputStreamFeeder().write("a8b8".getBytes());	// onto an own piece: the last move is taken back
		// Three moves make 21 characters; taking back d2d4 leaves 14.
		await(() -> ChessGame.historyText.length() == 14);
		assertEquals("e2e4 e7e5 ", ChessGame.moveListText);
		// Closing the peer's input ends the link, and bluetoothActive turns false.
		shadowOf(s).getInputStreamFeeder().close();
		await(() -> !MainActivity.bluetoothActive);
	}

	@Test
	public void firstMoveFromPeerMakesItWhite() throws Exception {

		Host.start();
		BluetoothSocket s = acceptPeer();
		arrive(s, "e2e4");
		assertEquals("....P...", rank(3));
		// The peer's move is played but not echoed, and the app now plays black.
		assertEquals("", sent(s));	// not sent back
		Host.taps("e7 e5");
		assertEquals("e7e5", sent(s));
	}

	@Test
	public void promotionsGoBothWays() throws Exception {

		StartTest.writeAppFile("position.txt", "202612161200-/4k3/P7/8/8/8/8/p7/4K3 w - - 0 1");
		Host.start();
		BluetoothSocket s = acceptPeer();
		Host.taps("e1 f2");
		assertEquals("e1f2", sent(s));
		arrive(s, "e8f8");
		Host.taps("a7 a8");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// queen, with check
		Host.settle();
		// White's promotion is sent with an upper-case piece letter.
		assertEquals("a7a8Q", sent(s));
		arrive(s, "f8g7");
		Host.taps("f2 e2");
		assertEquals("f2e2", sent(s));
		// Black's promotion arrives with a lower-case letter and lands as a black queen on a1.
		arrive(s, "a2a1q");
		assertEquals("q.......", rank(0));
		Host.taps("e2 d3");
		assertEquals("e2d3", sent(s));
		// A second game loads a new position with an empty move file; the peer moves first, so the
		// app plays black.
		StartTest.writeAppFile("position.txt", "202612161200-/4k3/8/8/8/8/8/6p1/K6R w - - 0 1");
		StartTest.writeAppFile("moves.txt", "");
		Host.start();
		s = acceptPeer();
		arrive(s, "a1b1");	// the peer plays white
		Host.taps("g2 h1");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// rook, with check
		Host.settle();
		assertEquals(".K.....r", rank(0));
		// Black's promotion to a rook is sent with a lower-case r.
		assertEquals("g2h1r", sent(s));
	}
}
