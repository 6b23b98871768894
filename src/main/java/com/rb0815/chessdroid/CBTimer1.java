/*
 * Counters that CBTimer ticks and tops up while white's clock runs.
 */
package com.rb0815.chessdroid;

/** White's clock. */
public class CBTimer1 {

	public static int bonusSeconds, elapsedSeconds, remainingSeconds;
}
