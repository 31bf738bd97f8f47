/*
 * Asks the user to confirm giving a number of gifts to a user. OK passes the gift and count to
 * OnSubmit2Listener.onSubmit and closes the dialog; cancel only closes it. onCreate reads user and
 * gift, so only the constructor that takes them gives a dialog that can be shown.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellelin.sns.entities.Gift;
import com.tellelin.sns.entities.User;
import com.tellelin.sns.listeners.OnSubmit2Listener;
import com.tellelin.ttqjh.R;

public class GiftConformDialog extends Dialog {

	private OnSubmit2Listener onSubmit2Listener;

	private Gift gift;
	private String num;
	private User user;
	public GiftConformDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public GiftConformDialog(Context context, int theme, Gift gift, String num, User user,
                             OnSubmit2Listener onSubmit2Listener) {
		super(context, theme);

		this.onSubmit2Listener = onSubmit2Listener;
		this.gift = gift;
		this.num = num;
		this.user =user;
	}

	public GiftConformDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_conform_giftcount);
		final Button btnOK = (Button) findViewById(R.id.btn_ok);
		final Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		final TextView tvNum = (TextView) findViewById(R.id.tv_num);
		
		// The prompt joins the user name, the count and the quoted gift name. With name A, count
		// "3" and gift Rose it reads: 确认赠送给A 3个"Rose"吗?
		tvNum.setText("确认赠送给"+user.getUser_name()+" "+num+"个\""+gift.getGift_name()+"\"吗?");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// num is passed on as the same String that was shown, not parsed to a number.
				onSubmit2Listener.onSubmit(gift, num);
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
