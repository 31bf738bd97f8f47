/*
 * An activity base that only creates an AQuery bound to itself in onCreate; unlike BaseActivity,
 * it sets no Global field and has no navigation helpers.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.os.Bundle;

import com.androidquery.AQuery;

/**
 * Base of screens that host fragments (android.app.Fragment, like BaseFragment): gives
 * subclasses an AQuery bound to the activity.
 */
public class BaseFragmentActivity extends Activity {
	protected AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
	}
}
