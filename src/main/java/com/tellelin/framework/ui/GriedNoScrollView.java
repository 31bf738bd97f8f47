/*
 * A GridView that measures to the full height of its rows, so that it lays out fully inside a
 * ScrollView instead of scrolling on its own.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for use inside a ScrollView.
 */
public class GriedNoScrollView extends GridView {

	public GriedNoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GriedNoScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can hold in its size bits lets the grid take
		// as much height as all its rows need.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
