/*
 * Keeps at most one partial wake lock in a static field that every caller shares; acquire creates
 * and takes a lock only when the field is empty, and release lets it go and empties the field.
 */
package com.cyrito.battery;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the CPU awake from the alarm's broadcast until BatteryMonitorService has stored its sample.
 */
class BatteryServiceWakeLock {

	private static PowerManager.WakeLock wakeLock;

	static synchronized void acquire(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BatteryGraph:sample");
			wakeLock.acquire();
		}
	}

	static synchronized void release() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
