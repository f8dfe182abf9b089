/*
 * Extends HorizontalScrollView only to invalidate its first child after every scroll change, so
 * that child redraws for the new offset.
 */
package com.cyrito.graph;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller that holds the graph view. The graph view draws only the window in view,
 * so it is drawn again whenever the scroll offset moves.
 */
public class MScrollView extends HorizontalScrollView {

	public MScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Expects the child to be present whenever a scroll happens.
		getChildAt(0).invalidate();
	}
}
