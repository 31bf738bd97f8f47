/*
 * Reads the amount from one text field and checks it only when OK is tapped; Cancel closes without
 * calling the listener.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tellelin.framework.MToast;
import com.tellelin.sns.listeners.ApplyListener;
import com.tellelin.ttqjh.R;

/**
 * Asks for the amount of a withdrawal. OK hands the amount to the listener, which sends the
 * request, and closes; an empty or zero amount is refused with a toast and the dialog stays.
 */
public class ApplyDialog extends Dialog {

	private ApplyListener listener;

	public ApplyDialog(Context context, int theme, ApplyListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_apply);
		final EditText etNum = (EditText) findViewById(R.id.et_num);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the trimmed text, not the parsed number: typing 12.50 passes
				// "12.50", and 1e2 parses as 100 but is passed as "1e2".
				String money = etNum.getText().toString().trim();
				double amount = 0;
				try {
					// A NumberFormatException is swallowed and leaves amount at 0, which the check
					// below refuses; negative numbers such as -5 parse but are refused by the same
					// check.
					amount = Double.parseDouble(money);
				} catch (NumberFormatException e) {
				}
				// Empty text, a lone "." and zero all count as no amount.
				if (amount <= 0) {
					// Returns before dismiss, so the dialog stays open with the typed text for the
					// user to correct.
					MToast.showToast(getContext(), "请输入提款金额", 2000);
					return;
				}
				listener.onSubmit(money);
				dismiss();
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
