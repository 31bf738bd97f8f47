/*
 * Shows the image and name of the Gift passed in, and passes the count on as the trimmed text.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelin.framework.MToast;
import com.tellelin.framework.ui.NetImageView;
import com.tellelin.sns.entities.Gift;
import com.tellelin.sns.listeners.OnSubmitListener;
import com.tellelin.ttqjh.R;

/**
 * First step of sending a gift: shows the chosen gift and asks how many. OK hands the gift and
 * the count to the listener (which opens GiftConformDialog) and closes; a count below 1 is refused
 * with a toast and the dialog stays.
 */
public class GiftDialog extends Dialog {

	private Gift gift;
	private OnSubmitListener onSubmitListener;

	public GiftDialog(Context context, int theme, Gift gift, OnSubmitListener onSubmitListener) {
		super(context, theme);
		this.gift = gift;
		this.onSubmitListener = onSubmitListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_giftcount);
		final EditText etNum = (EditText) findViewById(R.id.et_num);
		((NetImageView) findViewById(R.id.iv_gift)).setImageUrl(gift.getGift_image());
		((TextView) findViewById(R.id.tv_name)).setText(gift.getGift_name());

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field takes at most four digits, so the count always parses when set.
				String num = etNum.getText().toString().trim();
				// The length check comes first, so an empty field never reaches parseInt; 0 and
				// 0000 parse to 0 and are refused, while 0012 passes as the text "0012".
				if (num.length() == 0 || Integer.parseInt(num) < 1) {
					MToast.showToast(getContext(), "请输入赠送数量", 2000);
					return;
				}
				// The Gift goes on as it came in, and the count stays a string that the listener
				// must parse.
				onSubmitListener.onSubmit(gift, num);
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
