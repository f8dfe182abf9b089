/*
 * Shows percentage values over time as a horizontally scrolling line chart, with zoom buttons that
 * fade in on touch. setDataSource wraps the source in padding, works out a scroll offset that
 * keeps the centred point in place, stores the current width and pad as the old values and
 * requests layout. onMeasure then sizes the inner view from point count times pointWidth, onLayout
 * applies the pending scroll once, and onDraw paints only the visible window. A data source must
 * be set before setPointWidth, zooming, measuring or drawing, since each of them reads dataSource.
 */
package com.cyrito.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.cyrito.battery.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The constructor stacks a one-line value label above a RelativeLayout, and that layout holds the
 * horizontal scroller with the graph and the zoom controls laid over it.
 */
public class Graph extends LinearLayout {
	ExtendedZoomControls mZoomControls;

	private boolean debug;
	private boolean devMode;
	/**
	 * These two negative sentinels cannot clash with real offsets, because calculateNewScrollX
	 * clamps its result to zero or more.
	 */
	private static final int NO_PENDING_SCROLL = -1;
	private static final int SCROLL_TO_END = -2;

	/**
	 * Serves as the lower bound on the graph's width and as the screen width used to size the
	 * padding.
	 */
	private int maxWidthHint = 320;

	public int getMaxWidthHint() {
		return maxWidthHint;
	}

	public void setMaxWidthHint(int maxWidthHint) {
		this.maxWidthHint = maxWidthHint;
	}

	public void setDrawCenterLine(boolean drawCenterLine) {
		this.drawCenterLine = drawCenterLine;
	}

	boolean drawCenterLine = true;

	final Handler mPrivateHandler = new Handler();

	/**
	 * Any touch shows the zoom controls, or restarts their timer if they are already showing, so
	 * they hide 1.5 s after the last touch; it returns the superclass result, so the touch still
	 * reaches the scroller.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mZoomControls != null) {
			if (mZoomControls.getVisibility() == View.VISIBLE) {
				mPrivateHandler.removeCallbacks(mZoomControlRunnable);
			} else {
				mZoomControls.show();
			}
			mPrivateHandler.postDelayed(mZoomControlRunnable, 1500);
		}
		return super.onInterceptTouchEvent(ev);

	}

	/**
	 * Each test masks one of the spec's top mode bits, so the size bits below them do not change
	 * the answer.
	 */
	public static String modeToString(int spec) {
		return ((spec & MeasureSpec.AT_MOST) == MeasureSpec.AT_MOST) ? "AT_MOST"
				: ((spec & MeasureSpec.EXACTLY) == MeasureSpec.EXACTLY) ? "EXACTLY"
						: "UNSPECIFIED";
	}

	/**
	 * Builds a debug string such as "w:480:EXACTLY, h:300:AT_MOST".
	 */
	public static String meastureSpecString(int widthMeasureSpec,
			int heightMeasureSpec) {
		String modeWidth = modeToString(widthMeasureSpec);
		String modeHeight = modeToString(heightMeasureSpec);

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		return ("w:" + sizeWidth + ":" + modeWidth + ", h:" + sizeHeight + ":" + modeHeight);

	}

	Date startDate = new Date();
	/**
	 * setDataSource overwrites this with the data source's start time.
	 */
	long startTime = System.currentTimeMillis();

	public Graph(Context context) {
		super(context);
		LinearLayout.LayoutParams ww_layout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ww_layout.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams fw_layout = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams ff_layout = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setOrientation(LinearLayout.VERTICAL);
		
		mainGraph = new MainGraphView(context);
		scroller = new MScrollView(context);
		
		scroller.addView(mainGraph, ff_layout);
		// fillViewport stretches the graph to the scroller's width when the data is narrower than
		// the screen.
		scroller.setFillViewport(true);
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams scrollerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		relativeLayout.addView(scroller, scrollerLayoutParams);
		// The controls are added after the scroller so that they are drawn on top of it.
		relativeLayout.addView(getZoomControlsView(context));

		debugTextView = new TextView(context);
		debugTextView.setLines(1);
		debugTextView.setText("no data");
		middleDataTextView = new TextView(context);
		middleDataTextView.setLines(1);
		middleDataTextView.setText("no data");
		lowerDataTextView = new TextView(context);
		lowerDataTextView.setLines(1);
		lowerDataTextView.setText("no data");

		addView(lowerDataTextView, ww_layout);
		addView(relativeLayout, ff_layout);
		// getZoomControlsView has already created mZoomControls at this point; the controls start
		// hidden until the first touch.
		mZoomControls.hide();
		
	}

	public boolean getDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean getDevMode() {
		return devMode;
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	/**
	 * Each listener zooms and then refreshes which buttons are enabled, so the in button greys out
	 * at width 16 and the out button at width 1.
	 */
	private View getZoomControlsView(Context context) {
		mZoomControls = new ExtendedZoomControls(context, null);
		mZoomControls
				.setOnZoomInClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						zoomIn();
						mZoomControls.mZoomControls
								.setIsZoomInEnabled(canZoomIn());
						mZoomControls.mZoomControls
								.setIsZoomOutEnabled(canZoomOut());
					}
				});
		mZoomControls
				.setOnZoomOutClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						zoomOut();
						mZoomControls.mZoomControls
								.setIsZoomInEnabled(canZoomIn());
						mZoomControls.mZoomControls
								.setIsZoomOutEnabled(canZoomOut());
					}
				});

		return mZoomControls;
	}

	/**
	 * This only sets a sentinel; onLayout turns it into a real offset once the graph's new width
	 * is known.
	 */
	public void scrollToEnd() {
		pendingScrollX = SCROLL_TO_END;
		this.invalidate();
	}

	/**
	 * Width 1 is the lower clamp, and halving it would give 0.
	 */
	public boolean canZoomOut() {
		return pointWidth > 1;
	}

	Runnable mZoomControlRunnable = new Runnable() {
		public void run() {
			if (mZoomControls != null
					&& mZoomControls.getVisibility() == View.VISIBLE) {
				mZoomControls.hide();
			}
		}
	};

	/**
	 * Width 16 is the upper clamp in setPointWidth.
	 */
	public boolean canZoomIn() {
		return pointWidth < 16;
	}

	/**
	 * This halves the width, for example 8 → 4 → 2 → 1; an odd width such as 5 gives 2 because of
	 * integer division.
	 */
	public void zoomOut() {
		setPointWidth(pointWidth / 2);
	}

	/**
	 * This doubles the width, for example 8 → 16; 10 would give 20, which setPointWidth clamps to
	 * 16.
	 */
	public void zoomIn() {
		setPointWidth(pointWidth * 2);
	}

	/**
	 * For example, a 480-px scroller with 60 stats per screen gives 480 / 60 = 8 px per point; a
	 * count of zero or less is treated as 1, giving a width that is then clamped to 16.
	 */
	public void setPointWidthByStatsVisable(int numStatsPerScreen) {
		int WIDTH = Math.max(scroller.getWidth(), getMaxWidthHint());
		int newPointWidth = WIDTH / Math.max(numStatsPerScreen, 1);
		setPointWidth(newPointWidth);
	}

	/**
	 * After clamping to 1..16 it re-runs setDataSource on the current source, so padding, scroll
	 * position and view width are recomputed for the new width.
	 */
	public void setPointWidth(int newPointWidth) {
		pointWidth = newPointWidth;
		pointWidth = Math.max(pointWidth, 1);
		pointWidth = Math.min(pointWidth, 16);
		if (getDevMode()) {
			Log.i(this.getClass().toString(), "setPointWidth: to " + pointWidth);
		}
		setDataSource(dataSource);
		mZoomControls.mZoomControls.setIsZoomInEnabled(canZoomIn());
		mZoomControls.mZoomControls.setIsZoomOutEnabled(canZoomOut());
	}

	/**
	 * With a hint of 320 and pointWidth 8, padSize is 320 / 8 / 2 = 20. An already padded source
	 * is updated in place rather than wrapped again, which is what happens when setPointWidth
	 * passes dataSource back in.
	 */
	protected PaddedGraphDataSource padDataSource(GraphDataSource ds) {
		int WIDTH = getMaxWidthHint();

		// half a screen of empty points on each side
		padSize = WIDTH / pointWidth / 2;

		PaddedGraphDataSource padded = null;
		if (ds instanceof PaddedGraphDataSource) {
			((PaddedGraphDataSource) ds).pad = padSize;
			padded = (PaddedGraphDataSource) ds;
		} else {
			padded = new PaddedGraphDataSource(ds, padSize);
		}
		return padded;
	}

	/**
	 * A count of zero means no earlier source has been laid out, so there is no scroll position to
	 * keep.
	 */
	int oldItemCount = 0;

	/**
	 * Keeps the item under the screen centre at the centre after a zoom or a data change. For
	 * example, scroll 200 and width 400 give OC 400; with oldPad 20 and oldPW 8, leftovers is
	 * (400-160)/8 = 30 items, using integer division. With R = 1, pointWidth 16 and padSize 10, A
	 * = (10+30)*16 = 640, so scrollx = 640 - 200 = 440. The method does nothing while another
	 * scroll is pending, so scrollToEnd takes priority.
	 */
	protected void calculateNewScrollX(PaddedGraphDataSource padded) {
		if (oldItemCount != 0 && pendingScrollX == NO_PENDING_SCROLL) {
			int OC = (int) (scroller.getScrollX() + scroller.getWidth() / 2.0);
			double R = padded.getRealCount() * 1.0 / oldItemCount;
			double leftovers = (OC - oldPadSize * oldPointWidth) / oldPointWidth;
			int A = (int) ((padSize + leftovers * R) * pointWidth);
			int scrollx = Math
					.max((int) (A - scroller.getWidth() / 2.0), 0);
			pendingScrollX = scrollx;
		}

	}

	/**
	 * This offset is applied once at the next layout and then reset; the old* fields hold the
	 * values from the previous setDataSource call, for calculateNewScrollX.
	 */
	int pendingScrollX = NO_PENDING_SCROLL;
	int oldPointWidth = 10;
	int pointWidth = 8;
	int oldPadSize = 0;
	int padSize = 0;
	GraphDataSource dataSource;

	/**
	 * The order matters: padding first updates padSize, the scroll is then computed from the old*
	 * fields, and only after that are the old* fields overwritten; doing these in another order
	 * would compare the new values with themselves.
	 */
	public void setDataSource(GraphDataSource ds) {
		this.dataSource = padDataSource(ds);

		calculateNewScrollX((PaddedGraphDataSource) dataSource);

		if (getDevMode()) {
			Log.i(this.getClass().toString(), "setDataSource: using " + dataSource.toString());
		}

		oldItemCount = ((PaddedGraphDataSource) dataSource).getRealCount();
		oldPointWidth = pointWidth;
		oldPadSize = padSize;

		startTime = dataSource.getStartDate().getTime();
		debugTextView.setText("pw: "
				+ pointWidth
				+ ", count: "
				+ oldItemCount
				+ "/"
				+ (padSize * 2)
				+ ", step: "
				+ dataSource.getTimestep());
		// A step under one minute gets minute:second labels with the hour below them; longer steps
		// get hour:minute labels with weekday and day below.
		if (ds.getTimestep() < 60000L) {
			mainGraph.dateFormat = new SimpleDateFormat("mm:ss");
			mainGraph.dateFormat2 = new SimpleDateFormat("HH");
		} else {
			mainGraph.dateFormat = new SimpleDateFormat("HH:mm");
			mainGraph.dateFormat2 = new SimpleDateFormat("EEE dd");
		}
		// requestLayout makes onMeasure compute the new width and lets onLayout apply
		// pendingScrollX.
		mainGraph.requestLayout();

		invalidate();
	}

	protected void log(String s) {
		Log.i(getClass().toString(), s);
	}

	TextView debugTextView;
	TextView middleDataTextView;
	TextView lowerDataTextView;

	MainGraphView mainGraph;
	MScrollView scroller;

	/**
	 * The view is as wide as all the padded data, but each draw call translates the canvas by the
	 * scroll offset and draws only the visible items.
	 */
	public class MainGraphView extends View {
		MainGraphView(Context context) {
			super(context);
		}

		int width;
		/**
		 * This is the height of the bottom strip holding the date labels; the plot area is the
		 * rest of the height.
		 */
		int X_AXIS_PANEL_HEIGHT = 35;

		/**
		 * For example, 100 real points with pad 20 give 139 positions, and 139 * 8 = 1112 px. The
		 * height is the spec's size whatever its mode.
		 */
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			width = dataSource.getCount() * pointWidth;
			width = Math.max(width, scroller.getWidth());
			width = Math.max(width, getMaxWidthHint());
			int height = MeasureSpec.getSize(heightMeasureSpec);

			setMeasuredDimension(width, height);

		}
		
		private class Position {
			String name;
			int pos;
			Bitmap bitmap;
			public Position(String name) {
				pos = -2;
				this.name = name;
			}
			public boolean isSet() {
				return pos>0;
			}
			public void set() {
				pos = -1;
			}
			public void set(int pos) {
				log("Position:"+name + " set to " + pos);
				this.pos = pos;
			}
			/**
			 * This is true when the position lies between 0 and 500 px from the left edge of the
			 * visible area.
			 */
			public boolean inView() {
				return positionInView()>0 && positionInView()<500;
			}
			public int positionInView() {
				return pos - scroller.getScrollX();
			}
		}

		/**
		 * For example, a graph 1112 wide and a scroller 400 wide give 1112 - 600 + 15 = 527. The
		 * pending value is then reset, so later layouts do not snap back to it.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (pendingScrollX == SCROLL_TO_END) {
				pendingScrollX = (int) (mainGraph.getWidth() - 1.5 * scroller
						.getWidth());
				pendingScrollX += 15;
			}
			
			if (pendingScrollX != NO_PENDING_SCROLL) {
				scroller.scrollTo(pendingScrollX, 0);
				pendingScrollX = NO_PENDING_SCROLL;				
			}
		}

		@Override
		public void draw(Canvas canvas) {
			// When debug is set, each draw writes a method trace named "graph".
			if (debug) {
				Debug.startMethodTracing("graph");
			}
			super.draw(canvas);
			if (debug) {
				Debug.stopMethodTracing();
			}
		}

		Paint backgroundPaint = new Paint() {
			{
				setStyle(Style.FILL);
				setColor(Color.BLACK);
			}
		};

		Paint horzGridPaint = new Paint() {
			{
				setStyle(Style.FILL);
				setColor(Color.DKGRAY);
			}
		};

		/**
		 * The per-item width uses integer division (1112 / 139 = 8), so a scroll of 440 gives item
		 * 55.
		 */
		protected int firstItemInView() {
			int points = dataSource.getCount();
			float stepWidth = (width / points);
			return (int) (scroller.getScrollX() / stepWidth);
		}

		/**
		 * Using the same numbers, (440 + 400) / 8 = 105.
		 */
		protected int lastItemInView() {
			int points = dataSource.getCount();
			float stepWidth = (width / points);
			return (int) ((scroller.getScrollX() + scroller.getWidth()) / stepWidth);
		}

		Paint dataPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
			{
				setStyle(Style.STROKE);
				setStrokeWidth(4);
				setColor(Color.WHITE);
				setPathEffect(new CornerPathEffect(3));
			}
		};

		SimpleDateFormat middleDateFormat = new SimpleDateFormat("h:mm aa");
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE dd");
		Paint xAxisPaint = new Paint() {
			{
				setStyle(Style.FILL);
				setColor(Color.LTGRAY);
				setColor(Color.WHITE);
			}
		};

		Paint gridLinesPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
			{
				setStyle(Style.FILL);
				setColor(Color.BLACK);
			}
		};

		Paint centerLinePaint = new Paint() {
			{
				setColor(Color.parseColor("#8B0000"));
			}
		};

		Paint yAxisPaint = new Paint() {
			{
				setStyle(Style.FILL);
				setColor(Color.LTGRAY);
			}
		};

		public void drawBackground(Canvas canvas) {
			Rect rct = new Rect();
			rct.set(0, 0, width, getMeasuredHeight());
			canvas.drawRect(rct, backgroundPaint);
		}

		/**
		 * Twelve lines at the elevenths of the plot height, from 0 to its full height; x starts at
		 * 0 because the canvas is already shifted to the scroll position.
		 */
		public void drawGraph(Canvas canvas) {
			for (int i = 0; i < 12; i++) {
				int y = (getMeasuredHeight() - X_AXIS_PANEL_HEIGHT) * i / 11;
				canvas.drawLine(0, y, scroller.getWidth(), y, horzGridPaint);
			}
			drawDataPath(canvas);
		}

		/**
		 * Values 0..100 map into the plot area below its top eleventh, and x is measured from the
		 * visible left edge. With a plot height of 330, 100 maps to y 30 and 0 maps to y 330.
		 * Padding positions return -1, so the path starts and ends at the real data.
		 */
		public void drawDataPath(Canvas canvas) {
			int count = dataSource.getCount();
			int firstItem = firstItemInView();
			float stepWidth = (width / (count - 1));
			int maxPoints = lastItemInView() - firstItemInView();

			Path path = new Path();

			double lastVal = -1.0;
			for (int i = 0; i <= maxPoints && firstItem + i < count; i++) {
				float x = i * stepWidth;
				double val = dataSource.getValue(firstItem + i);
				// top eleventh of the plot area is left free
				float y = (float) ((getMeasuredHeight() - X_AXIS_PANEL_HEIGHT) * (10 / 11.0) * (1.0 - val / 100.0));
				y = (float) (y + ((getMeasuredHeight() - X_AXIS_PANEL_HEIGHT) * (1 / 11.0)));
				// -1 marks a missing value; break the line there
				if (lastVal != -1.0 && val != -1.0) {
					path.lineTo(x, y);
				} else if (val != -1.0) {
					path.moveTo(x, y);
				}
				lastVal = val;
			}
			canvas.drawPath(path, dataPathPaint);

			// The middle visible item feeds the label: 57.2 at 3:15 PM shows "58% @ 3:15 PM", and
			// a padding position shows "no data".
			Date d = dataSource.getDate(firstItemInView() + maxPoints / 2);
			double v = dataSource.getValue(firstItemInView() + maxPoints / 2);

			String dateStr = middleDateFormat.format(d);
			String valStr = (int) Math.ceil(v) + "%";
			middleDataTextView.setText(dateStr);
			lowerDataTextView.setText(v == -1.0 ? "no data" : ""
					+ (new StringBuilder().append(valStr).append(" @ ").append(dateStr)
							.toString()));
		}

		/**
		 * A tick is placed at each item whose index mod (55 / pointWidth) is 1. With width 8 the
		 * interval is 6, giving items 1, 7, 13 and so on; with width 16 it is 3. The shared paint
		 * is switched to dark grey for the tick line and back to black for the two date lines. The
		 * method returns early below two points because the step divides by count - 1.
		 */
		public void drawXAxis(Canvas canvas) {
			Rect rct = new Rect();
			rct.set(0, getMeasuredHeight() - X_AXIS_PANEL_HEIGHT,
					scroller.getWidth(), getMeasuredHeight());
			canvas.drawRect(rct, xAxisPaint);

			Paint paint = gridLinesPaint;
			paint.getFontMetrics();

			int count = dataSource.getCount();
			if (count < 2) {
				return;
			}

			int firstItem = firstItemInView();
			float stepWidth = (width / (count - 1));
			int maxPoints = lastItemInView() - firstItemInView();

			for (int i = 0; i <= maxPoints && firstItem + i < count; i++) {
				float x = i * stepWidth;
				float y = (float) ((getMeasuredHeight() - X_AXIS_PANEL_HEIGHT) * (1.0 - dataSource.getValue(firstItem + i) / 100.0));

				float four_hours_as_grid_points = 55;

				if ((firstItem + i) % ((int) (four_hours_as_grid_points / pointWidth)) == 1) {

					paint.setColor(Color.DKGRAY);
					canvas.drawLine(x, 0, x, getMeasuredHeight()
							- X_AXIS_PANEL_HEIGHT + 5, paint);
					paint.setColor(Color.BLACK);

					String result1 = dateFormat.format(dataSource.getDate(firstItem + i));
					String result2 = dateFormat2.format(dataSource.getDate(firstItem + i));
					canvas.drawText(result1, x - paint.measureText(result1) / 2, getMeasuredHeight() - X_AXIS_PANEL_HEIGHT + 15, paint);
					canvas.drawText(result2, x - paint.measureText(result2) / 2, getMeasuredHeight() - X_AXIS_PANEL_HEIGHT + 27, paint);
				}
			}
		}

		/**
		 * The save and restore undo the scroll translation; grid and path are drawn last so that
		 * they sit above the background and the labels.
		 */
		@Override
		public void onDraw(Canvas canvas) {

			int counter = canvas.save();
			canvas.translate(scroller.getScrollX(), 0f);

			drawBackground(canvas);
			drawXAxis(canvas);
			drawCenterLine(canvas);
			drawYAxisPercentMarkers(canvas);
			drawGraph(canvas);

			canvas.restoreToCount(counter);
		}

		/**
		 * This marks the visible centre, the point that calculateNewScrollX holds in place across
		 * zooms.
		 */
		public void drawCenterLine(Canvas canvas) {
			if (drawCenterLine) {
				canvas.drawLine(scroller.getWidth() / 2, 0, scroller.getWidth() / 2,
						getMeasuredHeight() - X_AXIS_PANEL_HEIGHT, centerLinePaint);
			}
		}

		/**
		 * Labels run from 100% down to 0% in steps of 10, each 3 px above the grid line one
		 * eleventh lower, 10 px from the visible left edge.
		 */
		public void drawYAxisPercentMarkers(Canvas canvas) {
			for (int yi = 0; yi < 11; yi++) {
				int x = 10;
				int y = (yi + 1)
						* (getMeasuredHeight() - X_AXIS_PANEL_HEIGHT) / 11;
				canvas.drawText(100 - yi * 10 + "%", x, y - 3, yAxisPaint);
			}
		}
	}

	/**
	 * Wraps a ZoomControls inflated from a layout resource, adding a 500 ms alpha fade on show and
	 * hide; GONE also takes it out of the layout.
	 */
	private class ExtendedZoomControls extends RelativeLayout {
		ZoomControls mZoomControls;

		public ExtendedZoomControls(Context context,
				AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.zoom_controls, this, true);
			mZoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		}

		public void show() {
			fade(View.VISIBLE, 0.0f, 1.0f);
		}

		public void hide() {
			fade(View.GONE, 1.0f, 0.0f);
		}

		private void fade(int visibility, float startAlpha, float endAlpha) {
			AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
			anim.setDuration(500);
			startAnimation(anim);
			setVisibility(visibility);
		}

		/**
		 * Focus is answered by the inner ZoomControls.
		 */
		@Override
		public boolean hasFocus() {
			return mZoomControls.hasFocus();
		}

		public void setOnZoomInClickListener(OnClickListener listener) {
			mZoomControls.setOnZoomInClickListener(listener);
		}

		public void setOnZoomOutClickListener(OnClickListener listener) {
			mZoomControls.setOnZoomOutClickListener(listener);
		}
	}

}
