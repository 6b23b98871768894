package com.rb0815.chessdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rb0815.chessdroidfree.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth link to the other device: one RFCOMM connection, made to a paired device or
 * accepted from it, that carries the move texts (4 characters, 5 for a promotion) both ways.
 */
public class BluetoothService {

	/** The service record both devices use; fixed for the app. */
	static final UUID APP_UUID = UUID.fromString("67fd85c5-b862-455d-b66c-138ccbd4776a");

	private final Context context;
	private final BluetoothAdapter adapter;
	private final Handler handler = new Handler(Looper.getMainLooper());
	BluetoothServerSocket serverSocket;
	BluetoothSocket socket;

	public BluetoothService(Context context) {

		this.context = context.getApplicationContext();
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
	}

	/** From Android 12 on the user grants BLUETOOTH_CONNECT at run time. */
	public boolean permitted() {

		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
	}

	/** Waits, on its own thread, for the other device to connect. */
	public void listen() {

		if (adapter == null || serverSocket != null || socket != null || !permitted()) return;
		try {
			final BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord(MainActivity.appName, APP_UUID);
			serverSocket = server;
			new Thread(() -> {
				try {
					run(server.accept());
				} catch (IOException e) {
					// the server socket was closed: connected or stopped
				}
			}).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Lists the paired devices; the chosen one is connected. Asks for the permission first if needed. */
	public void chooseDevice(Activity activity) {

		if (!permitted()) {
			activity.requestPermissions(new String[] {Manifest.permission.BLUETOOTH_CONNECT}, MainActivity.MENU_BLUETOOTH);
			return;
		}
		listen();
		Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
		if (bonded == null || bonded.isEmpty()) {
			Toast.makeText(activity, R.string.noPairedDevices, Toast.LENGTH_SHORT).show();
			return;
		}
		final List<BluetoothDevice> devices = new ArrayList<>(bonded);
		String[] names = new String[devices.size()];
		for (int i = 0; i < names.length; i++) names[i] = devices.get(i).getName();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.pairedDevices)
				.setItems(names, (dialog, which) -> connect(devices.get(which)))
				.show();
	}

	/** Connects to the device over RFCOMM, on its own thread. */
	public void connect(final BluetoothDevice device) {

		new Thread(() -> {
			BluetoothSocket s;
			try {
				s = device.createRfcommSocketToServiceRecord(APP_UUID);
				s.connect();
			} catch (IOException e) {
				handler.post(() -> Toast.makeText(context, R.string.connectFailed, Toast.LENGTH_SHORT).show());
				return;
			}
			run(s);
		}).start();
	}

	/** The reading thread of a connection: each text received is a move, played on the main thread. */
	private void run(final BluetoothSocket s) {

		handler.post(() -> connected(s));
		byte[] buffer = new byte[16];
		try {
			InputStream in = s.getInputStream();
			int count;
			while ((count = in.read(buffer)) > 0) {
				final String move = new String(buffer, 0, count).trim();
				handler.post(() -> {
					if (socket == s) receive(move);
				});
			}
		} catch (IOException e) {
			// the link broke or was closed
		}
		handler.post(() -> {
			if (socket == s) disconnected();
		});
	}

	/** The game goes over the link now; the engine is off while it does. */
	private void connected(BluetoothSocket s) {

		socket = s;
		closeServer();
		MainActivity.bluetoothActive = true;
		ChessGame.playerSide = ChessGame.PlayerSide.NULL;
		MainActivity.stockfish.stopEngine();
		MainActivity.engineRunning = false;
		CBView.engineState = 3;	// an engine game may have left state 1, which asks the engine for a move
		MainActivity.engineLeftButton.setImageBitmap(CBView.engineIcons[1]);
		MainActivity.engineRightButton.setImageBitmap(CBView.engineIcons[1]);
		Toast.makeText(context, R.string.btConnected, Toast.LENGTH_SHORT).show();
	}

	/** Plays a move of the other device the way CBView replays an engine move. */
	private void receive(String move) {

		// The sender of the first move is the side to move; appendMove would take it for the receiver.
		if (ChessGame.playerSide == ChessGame.PlayerSide.NULL)
			ChessGame.playerSide = ChessGame.historyText.length() % 14 == 0 ? ChessGame.PlayerSide.WHITE : ChessGame.PlayerSide.BLACK;
		Stockfish.sSFMove = "bestmove " + move;
		CBView.instance.animateEngineMove();
	}

	public void write(byte[] bytes) {

		try {
			socket.getOutputStream().write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Ends the connection (the menu item). */
	public void stop() {

		if (socket == null) return;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		disconnected();
	}

	private void disconnected() {

		socket = null;
		MainActivity.bluetoothActive = false;
		ChessGame.playerSide = ChessGame.PlayerSide.NULL;
		Toast.makeText(context, R.string.btDisconnected, Toast.LENGTH_SHORT).show();
		listen();
	}

	private void closeServer() {

		if (serverSocket == null) return;
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		serverSocket = null;
	}
}
