// Stand-in for com.adonis.ui.FragmentHost4Act (a small fragment-tab library no registry serves): the FragmentHost
// for a layout of an activity; its fragments belong to that activity.
package com.adonis.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;

public class FragmentHost4Act extends FragmentHost {

	public FragmentHost4Act(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FragmentManager getFragmentManager() {
		return ((Activity) getContext()).getFragmentManager();
	}
}
