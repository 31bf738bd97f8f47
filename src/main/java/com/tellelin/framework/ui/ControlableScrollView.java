/*
 * A ScrollView that calls its single listener after every scroll change, so the listener can read
 * the current scroll position from the view it is given.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener about every scroll.
 */
public class ControlableScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public ControlableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlableScrollView(Context context) {
		super(context);
	}

	/**
	 * Only one listener is held: a new one replaces the old one, and null stops the callbacks.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// The listener gets the view rather than the offsets, so it reads values such as
			// getScrollY itself.
			onScrollListener.onScroll(this);
		}
	}

	public interface OnScrollListener {
		public void onScroll(ControlableScrollView view);
	}
}
