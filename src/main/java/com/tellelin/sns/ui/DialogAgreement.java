/*
 * Displays the message the caller passes in and routes each button to one of the listener's two
 * callbacks.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellelin.sns.listeners.OnExitListener;
import com.tellelin.ttqjh.R;

/**
 * Shows the terms of joining a party. Agreeing calls onExit, which goes on with the sign-up;
 * declining calls onCancel. Either closes the dialog.
 */
public class DialogAgreement extends Dialog {

	private OnExitListener listener;
	private String message;

	public DialogAgreement(Context context, int theme, OnExitListener listener, String message) {
		super(context, theme);
		this.listener = listener;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_agreement);
		((TextView) findViewById(R.id.tv_message)).setText(message);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On both buttons the listener runs before dismiss. Closing by back or by a touch
				// outside calls neither callback, because no cancel listener is set here.
				listener.onExit();
				dismiss();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
				dismiss();
			}
		});
	}
}
