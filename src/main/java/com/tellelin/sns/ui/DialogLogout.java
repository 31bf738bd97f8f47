/*
 * Holds only the listener and wires the two buttons of its layout.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tellelin.sns.listeners.OnLogoutListener;
import com.tellelin.ttqjh.R;

/**
 * Asks to confirm logging out. OK closes the dialog and lets the listener do the logout (it also
 * finishes the screens underneath); Cancel only closes.
 */
public class DialogLogout extends Dialog {

	private OnLogoutListener listener;

	public DialogLogout(Context context, int theme, OnLogoutListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logout);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the window is gone before the listener finishes its activity.
				dismiss();
				// The listener is called only from OK; back and Cancel both close without logging
				// out.
				listener.logout();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
