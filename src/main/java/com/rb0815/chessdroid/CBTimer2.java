/*
 * Counters that CBTimer ticks and tops up while black's clock runs.
 */
package com.rb0815.chessdroid;

/** Black's clock. */
public class CBTimer2 {

	public static int bonusSeconds, elapsedSeconds, remainingSeconds;
}
