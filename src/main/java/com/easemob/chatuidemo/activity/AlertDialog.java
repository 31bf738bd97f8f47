/*
 * Shows the text of the "msg" intent extra on a dialog-styled screen; its OK button only finishes
 * the activity, which returns the user to whatever screen started it.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;

import com.tellelin.framework.BaseActivity;
import com.tellelin.ttqjh.R;

/**
 * A message shown as a dialog screen: the text comes in the "msg" extra and the OK button closes
 * it.
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_alert_dialog);

		aq.id(R.id.alert_message).text(getIntent().getStringExtra("msg"));
		aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
