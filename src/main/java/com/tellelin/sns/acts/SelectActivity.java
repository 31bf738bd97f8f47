/*
 * Shows the activity_bj layout when created and adds no listeners or data of its own.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.widget.Spinner;

import com.tellelin.framework.BaseActivity;
import com.tellelin.ttqjh.R;

public class SelectActivity extends BaseActivity{
	private Spinner spinner_type,spinner_cost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bj);
	}
}
