// Stand-in for com.adonis.ui.FragmentHost (a small fragment-tab library no registry serves): a row of tab titles over
// a container that shows the selected FragItem's fragment. Inside a fragment it hosts child fragments of the
// fragment given to bindParentFragment. Tabs keep their fragments once shown (hidden, not removed).
package com.adonis.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentHost extends LinearLayout {
	private final List<FragItem> items = new ArrayList<FragItem>();
	private final LinearLayout tabs;
	private final FrameLayout container;
	private Fragment parent;

	public FragmentHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container = new FrameLayout(context);
		container.setId(View.generateViewId());
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void bindParentFragment(Fragment parent) {
		this.parent = parent;
	}

	public void addItem(FragItem item) {
		items.add(item);
	}

	/** Builds one tab per item added and shows the first. */
	public void commit() {
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(items.get(i).title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		if (!items.isEmpty()) {
			select(0);
		}
	}

	protected FragmentManager getFragmentManager() {
		return parent.getChildFragmentManager();
	}

	void select(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < items.size(); i++) {
			Fragment f = items.get(i).fragment;
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? Color.RED : Color.DKGRAY);
			if (i == index) {
				if (f.isAdded()) {
					ft.show(f);
				} else {
					ft.add(container.getId(), f);
				}
			} else if (f.isAdded()) {
				ft.hide(f);
			}
		}
		ft.commit();
	}
}
