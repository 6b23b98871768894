package com.rb0815.chessdroid;

/** The Bluetooth link to the other device. */
public class BluetoothService {

	public void write(byte[] bytes) {
	}
}
