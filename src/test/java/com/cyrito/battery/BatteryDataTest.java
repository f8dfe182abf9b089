/*
 * Tests three data rules under Robolectric: how BatteryStatGraphDataSource averages samples into
 * points, when BatteryStatsDatabase prunes old rows, and how PreferencesUtil bounds the sample
 * interval.
 */
package com.cyrito.battery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryDataTest {

	static final long MINUTE = 60000;
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void averagedPointsTruncateShowNinetyNineAsFullAndEndAtTheLastPoint() {
		List<BatteryStat> stats = new ArrayList<BatteryStat>();
		int[] values = { 98, 100, 50, 51, 20, 30 };
		for (int i = 0; i < values.length; i++) {
			stats.add(new BatteryStat(i * MINUTE, values[i]));
		}
		BatteryStatGraphDataSource source = new BatteryStatGraphDataSource(MINUTE, stats);
		// Pairs of samples become points: 98 and 100 average 99, which is shown as 100; 50 and 51
		// average 50.5, which is cut to 50; 20 and 30 give 25.
		source.setScaleFactor(2);

		assertEquals(3, source.getCount());
		assertEquals(100, source.getValue(0), 0);
		assertEquals(50, source.getValue(1), 0);
		// The last point takes the date of its first sample, index 4, and the step doubles to two
		// minutes.
		assertEquals(4 * MINUTE, source.getEndDate().getTime());
		assertEquals(2 * MINUTE, source.getTimestep());

		// Fewer samples than the scale factor make no point, so the range ends where it starts.
		source.setData(stats.subList(0, 1));
		assertEquals(0, source.getEndDate().getTime());
	}

	@Test
	public void oldRowsArePrunedToTheNewestOnlyPastTenPercentOverTheLimit() {
		BatteryStatsDatabase db = new BatteryStatsDatabase(app);
		int limit = BatteryStatsDatabase.MAX_ENTRIES;
		db.backfill(System.currentTimeMillis(), limit + limit / 10, MINUTE, Arrays.asList(50));
		// At exactly ten percent over the limit nothing is pruned; limit / 10 is integer division.
		db.removeOldEntries();
		assertEquals(limit + limit / 10, db.count());

		db.store(new BatteryStat(System.currentTimeMillis(), 60));
		// One more row crosses that margin, and pruning then cuts all the way down to the limit,
		// keeping the newest rows.
		db.removeOldEntries();
		List<BatteryStat> kept = db.getAll();
		assertEquals(limit, kept.size());
		assertEquals(System.currentTimeMillis() - (limit - 1) * MINUTE, kept.get(0).date(), 1000);
	}

	@Test
	public void sampleIntervalIsReadFromItsStringAndNeverUnderFiveSeconds() {
		PreferencesUtil prefs = new PreferencesUtil(app);
		prefs.update(R.string.pref_sample_interval, 600000);
		assertEquals(600000, prefs.getSampleInterval());

		prefs.update(R.string.pref_sample_interval, 1000);
		// 1000 ms is raised to the 5000 ms floor.
		assertEquals(5000, prefs.getSampleInterval());
	}
}
