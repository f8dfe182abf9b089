/*
 * Drives BatteryGraphActivity under Robolectric against the real BatteryStatsDatabase and
 * preferences. Each test stores samples and starts the activity. It then acts through keys, menu
 * items, dialogs, touches or a configuration change, and checks the data source, the drawn screen,
 * the scheduled alarm or the stored preferences. The helpers reach views by position: child 0 of
 * activity.graph is the label, and child 1 wraps the scroller whose child is the graph view. Most
 * helpers idle the main looper last, so that posted work has run before anything is asserted.
 */
package com.cyrito.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryGraphActivityTest {

	/**
	 * By the counts asserted below this is five minutes: 288 samples fill a day.
	 */
	static final long INTERVAL = PreferencesUtil.DEFAULT_SAMPLE_INTERVAL;
	/**
	 * Compared exactly with each line's paint colour, so any change to the centre line's colour or
	 * alpha drops the count to zero.
	 */
	static final int CENTRE_LINE_COLOUR = 0xFF8B0000;

	final Context app = RuntimeEnvironment.getApplication();
	final BatteryStatsDatabase db = new BatteryStatsDatabase(app);
	ActivityController<BatteryGraphActivity> controller;
	int centreLinesDrawn;

	/** Stores num samples, INTERVAL apart, the newest half an interval before now. */
	void storeSamples(int num) {
		List<Integer> values = new ArrayList<Integer>();
		for (int value = 0; value < 99; value++) {
			values.add(value);
		}
		db.backfill(System.currentTimeMillis() + INTERVAL / 2, num, INTERVAL, values);
	}

	BatteryGraphActivity start() {
		// setup() creates, starts and resumes the activity, visible() attaches its window, and
		// idling runs the work those steps posted.
		controller = Robolectric.buildActivity(BatteryGraphActivity.class).setup().visible();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Draws the screen, counting centre lines, and returns the label above the graph. */
	String label(BatteryGraphActivity activity) {
		View screen = activity.getWindow().getDecorView();
		centreLinesDrawn = 0;
		// Drawing the whole decor view both counts centre lines and updates the label, which is
		// why the text is read only afterwards.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				centreLinesDrawn += paint.getColor() == CENTRE_LINE_COLOUR ? 1 : 0;
				super.drawLine(startX, startY, stopX, stopY, paint);
			}
		});
		return ((TextView) activity.graph.getChildAt(0)).getText().toString();
	}

	static HorizontalScrollView scroller(BatteryGraphActivity activity) {
		return (HorizontalScrollView) ((ViewGroup) activity.graph.getChildAt(1)).getChildAt(0);
	}

	static int graphWidth(BatteryGraphActivity activity) {
		// Idles first so that a layout requested by a zoom has finished before the width is read.
		ShadowLooper.idleMainLooper();
		return scroller(activity).getChildAt(0).getWidth();
	}

	static void press(BatteryGraphActivity activity, int keyCode) {
		// Sends the down and up events, then idles so the work they post has run.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper();
	}

	static RoboMenuItem menuItem(BatteryGraphActivity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		RoboMenuItem item = menu.findMenuItem(title);
		// An item missing from the top-level menu is looked for in the Actions submenu.
		return item != null ? item : ((RoboMenu) menu.findMenuItem("Actions").getSubMenu()).findMenuItem(title);
	}

	static AlertDialog confirm(BatteryGraphActivity activity, String title) {
		menuItem(activity, title).click();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Presses the positive button of the newest dialog, then idles so the confirmed action
		// completes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void showsTheViewIntervalWithTheCentrePointInTheLabel() {
		storeSamples(2400);
		new PreferencesUtil(app).setShouldAutoStart(false);

		BatteryGraphActivity activity = start();

		// 2400 rows is more than ten percent over the limit, so starting prunes down to it; this
		// count implies a limit of 2100.
		assertEquals(2100, db.count());
		// Starting turns auto-start back on and schedules the alarm at the default interval.
		assertTrue(new PreferencesUtil(app).getShouldAutoStart());
		assertEquals(INTERVAL, alarms().getNextScheduledAlarm().interval);
		// A day of samples, 5 minutes apart.
		assertEquals(288, activity.dataSource.getCount());

		Matcher label = Pattern.compile("(\\d+)% @ (.+)").matcher(label(activity));
		assertTrue(label.matches());
		assertEquals(1, centreLinesDrawn);
		boolean found = false;
		for (int i = 0; i < activity.dataSource.getCount(); i++) {
			// The label must match a real point: some index has to agree on both the level and the
			// formatted time.
			found |= activity.dataSource.getValue(i) == Integer.parseInt(label.group(1))
					&& new SimpleDateFormat("h:mm aa").format(activity.dataSource.getDate(i)).equals(label.group(2));
		}
		assertTrue(label.group(), found);
	}

	@Test
	public void refreshesOncePerSampleInterval() {
		storeSamples(10);
		BatteryGraphActivity activity = start();
		assertEquals(10, activity.dataSource.getCount());

		db.store(new BatteryStat(System.currentTimeMillis(), 60));
		// The first refresh runs within a second of starting and picks up the new row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(11, activity.dataSource.getCount());

		db.store(new BatteryStat(System.currentTimeMillis(), 61));
		// After 1 s plus INTERVAL − 1 s, exactly one interval, the next refresh is still pending;
		// it is due one interval after the first one, and the extra 2 s pass that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(INTERVAL - 1000));
		assertEquals(11, activity.dataSource.getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(12, activity.dataSource.getCount());
	}

	@Test
	public void scrollsZoomsAveragesAndTurns() {
		// 40 samples a screen: 8 pixels a point, which zooms in to 16 and back.
		storeSamples(120);
		BatteryGraphActivity activity = start();
		HorizontalScrollView scroller = scroller(activity);
		String atEnd = label(activity);

		// Moving 200 pixels left makes MScrollView invalidate the graph, and the redraw picks a
		// different centre point.
		scroller.scrollTo(scroller.getScrollX() - 200, 0);
		assertTrue(scroller.getChildAt(0).isDirty());
		assertNotEquals(atEnd, label(activity));

		// DPAD centre refreshes and scrolls back to the end.
		db.store(new BatteryStat(System.currentTimeMillis(), 60));
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(121, activity.dataSource.getCount());
		// A refresh scrolls to the end: the graph's width less one and a half scroller widths,
		// plus 15 pixels.
		assertEquals((int) (graphWidth(activity) - 1.5 * scroller.getWidth()) + 15, scroller.getScrollX());

		ViewGroup zoomControls = activity.findViewById(R.id.zoomControls);
		View shown = (View) zoomControls.getParent();
		assertEquals(View.GONE, shown.getVisibility());
		// The zoom controls stay hidden until a touch on the graph shows them.
		activity.graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, shown.getVisibility());

		int width = graphWidth(activity);
		// Child 1 zooms in and child 0 zooms out; zooming back restores the exact width, and DPAD
		// up and down do the same.
		zoomControls.getChildAt(1).performClick();
		assertTrue(graphWidth(activity) > width);
		zoomControls.getChildAt(0).performClick();
		assertEquals(width, graphWidth(activity));
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(graphWidth(activity) > width);
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(width, graphWidth(activity));

		press(activity, KeyEvent.KEYCODE_O);
		assertEquals(60, activity.dataSource.getCount());
		press(activity, KeyEvent.KEYCODE_I);
		assertEquals(121, activity.dataSource.getCount());

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance survives the rotation, so the activity handles the change itself
		// instead of being recreated, and it takes a wider width hint.
		assertTrue(activity == controller.get());
		assertEquals(480, activity.graph.getMaxWidthHint());
		assertTrue(label(activity).matches("\\d+% @ .+"));
	}

	@Test
	public void appliesSettingsWhenTheGraphComesBack() {
		storeSamples(300);
		BatteryGraphActivity activity = start();

		menuItem(activity, "Settings").click();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The graph is paused and stopped while settings are open, as in real navigation, so its
		// restart path is what applies the changes.
		controller.pause().stop();
		BatteryGraphSettingsActivity settings =
				Robolectric.buildActivity(BatteryGraphSettingsActivity.class, intent).setup().get();
		((CheckBoxPreference) settings.findPreference(app.getString(R.string.pref_fullscreen))).setChecked(true);
		((CheckBoxPreference) settings.findPreference(app.getString(R.string.pref_show_centerline))).setChecked(false);
		((ListPreference) settings.findPreference(app.getString(R.string.pref_sample_interval))).setValue("600000");
		((ListPreference) settings.findPreference(app.getString(R.string.pref_view_interval))).setValue("21600000");
		// The values set above, 21600000 ms (six hours) of view and 600000 ms (ten minutes)
		// between samples, take effect once the graph resumes.
		settings.finish();
		controller.restart().start().resume();
		ShadowLooper.idleMainLooper();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		label(activity);
		assertEquals(0, centreLinesDrawn);
		assertEquals(600000, alarms().getNextScheduledAlarm().interval);
		// The time step follows the new ten-minute sample interval, even though the stored samples
		// are still five minutes apart.
		assertEquals(600000, activity.dataSource.getTimestep());
		// Six hours of samples, 5 minutes apart.
		assertEquals(72, activity.dataSource.getCount());
	}

	@Test
	public void aboutShowsTheVersionCode() {
		BatteryGraphActivity activity = start();

		menuItem(activity, "About").click();

		// The About message begins with the version code, here 1.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Version 1\n"));
	}

	@Test
	public void exportWritesTheViewIntervalAsCsv() throws Exception {
		BatteryGraphActivity activity = start();
		menuItem(activity, "Export Data").click();
		// With an empty table nothing is written, and a toast says so.
		assertEquals("No data to write.", ShadowToast.getTextOfLatestToast());

		storeSamples(300);
		File sdcard = new File("/sdcard");
		// Creates /sdcard only if it is absent, so the finally block deletes only what this test
		// made.
		boolean made = sdcard.mkdir();
		File[] written = null;
		try {
			menuItem(activity, "Export Data").click();
			assertEquals("Wrote /sdcard/battery_graph.csv", ShadowToast.getTextOfLatestToast());
			written = sdcard.listFiles((dir, name) -> name.matches("battery_graph_.+_to_.+\\.csv"));
			assertEquals(1, written.length);
			List<String> lines = Files.readAllLines(written[0].toPath());
			assertEquals("sample_date, sample_date_in_seconds, battery_level", lines.get(0));
			// One header line plus 288 rows: a day's view interval at five minutes.
			assertEquals(1 + 288, lines.size());

			// A name that can't be written to.
			written[0].delete();
			// A directory now holds the name that the next export computes, so the write fails.
			written[0].mkdir();
			menuItem(activity, "Export Data").click();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to write data"));
		} finally {
			if (written != null) {
				written[0].delete();
			}
			if (made) {
				sdcard.delete();
			}
		}
	}

	@Test
	public void clearDataEmptiesTheGraph() {
		storeSamples(100);
		BatteryGraphActivity activity = start();
		// Averages first, so the test can see clearing reset the scale factor to 1.
		press(activity, KeyEvent.KEYCODE_O);

		confirm(activity, "Clear Data");

		assertEquals(0, db.count());
		assertEquals(0, activity.dataSource.getCount());
		assertEquals(1, activity.dataSource.getScaleFactor());
		assertEquals("no data", label(activity));
	}

	@Test
	public void stopAndExitCancelsSamplingAndCloses() {
		BatteryGraphActivity activity = start();

		confirm(activity, "Stop and Exit");

		// Stopping cancels every alarm and turns auto-start off before finishing.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(new PreferencesUtil(app).getShouldAutoStart());
		assertTrue(activity.isFinishing());
	}
}
