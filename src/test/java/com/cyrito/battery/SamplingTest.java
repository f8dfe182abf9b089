/*
 * Follows a sample from alarm to database. schedule sets a repeating alarm; firing it takes a wake
 * lock and starts BatteryMonitorService; the service stores one reading, records its time and lets
 * the lock go. The other tests check when the first alarm falls and that boot schedules sampling
 * only while auto-start is on.
 */
package com.cyrito.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SamplingTest {

	final Application app = RuntimeEnvironment.getApplication();
	final PreferencesUtil prefs = new PreferencesUtil(app);

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void theAlarmStoresTheBatteryLevelInPercent() throws Exception {
		// The sticky battery broadcast is what the service reads: level 150 of scale 200 is stored
		// as 75 percent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200));
		BatteryMonitorService.schedule(app);

		// Sending the alarm's PendingIntent fires it at once, and idling lets its receiver run.
		alarms().getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		// The lock is held from the broadcast until the service has stored its sample.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BatteryMonitorService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BatteryMonitorService.class, started).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();

		List<BatteryStat> stats = new BatteryStatsDatabase(app).getAll();
		assertEquals(1, stats.size());
		assertEquals(75, stats.get(0).value);
		assertEquals(stats.get(0).date(), prefs.getLastSampleTime(), 1000);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void theFirstAlarmComesOneIntervalAfterTheLastSampleButNotInThePast() {
		long interval = PreferencesUtil.DEFAULT_SAMPLE_INTERVAL;
		// The last sample was 200 s ago, so the first alarm is due one interval after it: now +
		// interval − 200000.
		prefs.setLastSampleTime(System.currentTimeMillis() - 200000);
		BatteryMonitorService.schedule(app);
		assertEquals(System.currentTimeMillis() + interval - 200000, alarms().getNextScheduledAlarm().triggerAtTime, 1000);

		// With the last sample two intervals ago, one interval after it is already past, so the
		// alarm is set for now and replaces the earlier one.
		prefs.setLastSampleTime(System.currentTimeMillis() - 2 * interval);
		BatteryMonitorService.schedule(app);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(System.currentTimeMillis(), scheduled.get(0).triggerAtTime, 1000);
	}

	@Test
	public void bootSchedulesSamplingUnlessAutoStartIsOff() {
		prefs.setShouldAutoStart(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// A boot with auto-start off schedules nothing.
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		prefs.setShouldAutoStart(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(PreferencesUtil.DEFAULT_SAMPLE_INTERVAL, alarms().getNextScheduledAlarm().interval);
	}
}
