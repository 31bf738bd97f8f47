// Stand-in for com.adonis.ui.FragItem (a small fragment-tab library no registry serves): one tab's title and fragment.
package com.adonis.ui;

import android.app.Fragment;

public class FragItem {
	final String title;
	final Fragment fragment;

	public FragItem(String title, Fragment fragment) {
		this.title = title;
		this.fragment = fragment;
	}
}
