/*
 * Tests the Graph view and PaddedGraphDataSource apart from the battery code, using
 * SimpleArrayGraphDataSource. graphOfEightValues puts a Graph into a bare activity, gives it eight
 * values and a point width, and idles the looper so layout has run. The drawing tests paint onto a
 * bitmap canvas, some overriding drawLine or drawPath to record where the graph draws. They then
 * read the label or compare the recorded positions.
 */
package com.cyrito.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

	static final long MINUTE = 60000;

	/** Shows eight values, a minute apart from start, at 16 pixels a point. */
	static Graph graphOfEightValues(Date start) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Graph graph = new Graph(activity);
		activity.setContentView(graph);
		graph.setDataSource(new SimpleArrayGraphDataSource(start, MINUTE, new double[] { 10, 20, 30, 40, 50, 60, 70, 80 }));
		graph.setPointWidth(16);
		ShadowLooper.idleMainLooper();
		return graph;
	}

	@Test
	public void drawsAnyDataSourceWithTheCentrePointInTheLabel() {
		Date start = new Date(1700000000000L);
		Graph graph = graphOfEightValues(start);

		// Scrolled to the start, the centre line stands half a screen in: 160 pixels, point 10.
		graph.scroller.scrollTo(0, 0);
		// Drawing is what sets the label text from the centre point.
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));

		// The pad is 10 points, so point 10 is the first value.
		String time = new SimpleDateFormat("h:mm aa").format(start);
		assertEquals("10% @ " + time, ((TextView) graph.getChildAt(0)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w800dp")
	public void dateLinesStayUnderTheDataWhenFewPointsAreStretchedToTheScreen() {
		// The eight values plus pad points come to 27 points, which at 16 pixels cover only 432 of
		// the 800, so each point is stretched wider.
		Graph graph = graphOfEightValues(new Date(0));
		// Measured again now that the viewport's width is known, 27 points fill 800 pixels.
		graph.setPointWidth(16);
		ShadowLooper.idleMainLooper();

		final List<Float> dateLines = new ArrayList<Float>();
		final RectF data = new RectF();
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				// Vertical dark grey lines are the date lines; recording their x lets them be
				// compared with the data's left edge.
				if (startX == stopX && paint.getColor() == Color.DKGRAY) {
					dateLines.add(startX);
				}
				super.drawLine(startX, startY, stopX, stopY, paint);
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				// The path's bounds give the extent of the plotted data.
				path.computeBounds(data, true);
				super.drawPath(path, paint);
			}
		});

		// The first value is point 10, which gets a date line.
		assertTrue(data.width() > 0);
		assertTrue(dateLines + " " + data, dateLines.contains(data.left));
	}

	@Test
	public void padPointsContinueTheDatesStepByStep() {
		SimpleArrayGraphDataSource data = new SimpleArrayGraphDataSource(new Date(0), MINUTE, new double[] { 1, 2, 3, 4, 5, 6 });
		// A scale factor of 2 turns six values into three points.
		data.setScaleFactor(2);
		PaddedGraphDataSource padded = new PaddedGraphDataSource(data, 3);

		// Three points, three pad points before them and two after.
		assertEquals(3 + 3 + 2, padded.getCount());
		for (int position = 1; position < padded.getCount(); position++) {
			// Pad points keep the two-minute step, so dates stay evenly spaced through the padding
			// on both sides.
			assertEquals(2 * MINUTE, padded.getDate(position).getTime() - padded.getDate(position - 1).getTime());
		}
		assertEquals(padded.getStartDate(), padded.getDate(0));
		assertEquals(padded.getEndDate(), padded.getDate(padded.getCount() - 1));
		// Pad points have the value -1; the real points are pair averages, (1+2)/2 = 1.5 at
		// position 3 and (5+6)/2 = 5.5 at position 5.
		assertEquals(-1.0, padded.getValue(2), 0);
		assertEquals(1.5, padded.getValue(3), 0);
		assertEquals(5.5, padded.getValue(5), 0);
		assertEquals(-1.0, padded.getValue(6), 0);
	}
}
