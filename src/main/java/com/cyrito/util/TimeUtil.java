/*
 * Multiplies counts of minutes or days out to milliseconds, in long arithmetic.
 */
package com.cyrito.util;

/**
 * Time spans in milliseconds.
 */
public class TimeUtil {

	public static long minutes(long n) {
		return n * 60 * 1000L;
	}

	public static long days(long n) {
		return n * 24 * 60 * minutes(1);
	}
}
