/*
 * Each call returns a new fixed-size list from Arrays.asList, so a caller may change the values
 * but cannot add or remove any.
 */
package com.cyrito.battery;

import java.util.Arrays;
import java.util.List;

/**
 * Battery percentages that seed the graph with demo data.
 */
public class SampleBatteryData {

	/** A slow discharge followed by a recharge. */
	public static List<Integer> sequence2() {
		// 26 values: 19 falling from 100 to 45, then 7 rising to 99.
		return Arrays.asList(
				100, 99, 97, 95, 92, 90, 87, 84, 80, 77, 73, 70,
				66, 62, 59, 55, 52, 48, 45, 50, 58, 67, 76, 85, 93, 99);
	}

	/** A day of use: discharges to a low level, charges to full, then discharges again. */
	public static List<Integer> sequence3() {
		// 60 values, falling to a lowest of 11, then rising back to 100 and easing down to 94.
		return Arrays.asList(
				100, 100, 99, 98, 96, 95, 93, 92, 90, 88, 86, 85, 83, 81, 79, 77,
				75, 72, 70, 68, 65, 62, 60, 57, 54, 51, 48, 45, 42, 39, 36, 33,
				30, 27, 24, 21, 18, 15, 13, 11, 15, 22, 30, 38, 46, 54, 62, 70,
				77, 84, 90, 95, 98, 100, 100, 99, 98, 97, 95, 94);
	}
}
