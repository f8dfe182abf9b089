/*
 * Checks IntroActivity's first run and later launches: showing the licence text, recording
 * acceptance, seeding demo data only into an empty table, and forwarding to BatteryGraphActivity
 * while finishing itself.
 */
package com.cyrito.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	private static void assertOpensGraphAndFinishes(IntroActivity intro) {
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(BatteryGraphActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void acceptStoresItSeedsDemoDataAndOpensTheGraph() {
		long before = System.currentTimeMillis();
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		assertTrue(((TextView) intro.findViewById(R.id.empty)).getText().toString().startsWith("Battery Graph"));

		intro.findViewById(R.id.accept_button).performClick();

		assertTrue(intro.licenseAccepted());
		List<BatteryStat> stats = new BatteryStatsDatabase(intro).getAll();
		// An empty table gets 100 demo samples on accept.
		assertEquals(100, stats.size());
		long interval = PreferencesUtil.DEFAULT_SAMPLE_INTERVAL;
		// The 100 samples end one interval before now, 5 minutes apart.
		assertTrue(stats.get(99).date() >= before - interval && stats.get(99).date() <= System.currentTimeMillis() - interval);
		// The window allows for the clock moving during setup; 99 gaps of one interval separate
		// the first and last samples.
		assertEquals(interval * 99, stats.get(99).date() - stats.get(0).date());
		assertOpensGraphAndFinishes(intro);
	}

	@Test
	public void acceptSeedsNothingIntoATableWithRows() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		// One row already present is enough to stop seeding, so the count stays at 1.
		new BatteryStatsDatabase(intro).store(new BatteryStat(System.currentTimeMillis(), 50));

		intro.findViewById(R.id.accept_button).performClick();

		assertEquals(1, new BatteryStatsDatabase(intro).count());
	}

	@Test
	public void laterLaunchesGoStraightToTheGraph() {
		// Acceptance from an earlier instance is stored, so a fresh launch forwards at once.
		Robolectric.setupActivity(IntroActivity.class).setLicenseAccepted();

		assertOpensGraphAndFinishes(Robolectric.setupActivity(IntroActivity.class));
	}
}
