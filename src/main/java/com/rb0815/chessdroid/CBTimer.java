package com.rb0815.chessdroid;

/** The chess clock: settings shared by both sides and the display of both remaining times. */
public class CBTimer {

	public static CBTimer instance;
	public static int courseSeconds, movesPerCourse, increment, delay, clockMode;

	/** Shows both remaining times as mmm:ss on the digitTimer views. */
	public void updateClock() {
	}
}
