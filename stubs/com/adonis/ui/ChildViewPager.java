// Stand-in for com.adonis.ui.ChildViewPager (a small fragment-tab library no registry serves): a ViewPager placed
// inside another scrolling view; while it is touched it keeps its parents from taking the swipe.
package com.adonis.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
