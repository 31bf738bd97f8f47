/*
 * Dialog offering two actions on one head image, apply and delete. The four-argument constructor
 * stores the image and the callback, and onCreate inflates the layout and wires each button to
 * hand that same image to the matching callback and then dismiss.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.listeners.HeadOperationListener;
import com.tellelin.ttqjh.R;

public class HeadOperationDialog extends Dialog {

	private HeadImage headImage;
	private HeadOperationListener headOperationListener;

	public HeadOperationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * Only this constructor sets the image and the listener that both button handlers use.
	 */
	public HeadOperationDialog(Context context, int theme,HeadImage headImage,HeadOperationListener headOperationListener) {
		super(context, theme);
		this.headOperationListener=headOperationListener;
		this.headImage=headImage;
	}
	public HeadOperationDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_headoperation);
		Button btn_apply = (Button) findViewById(R.id.btn_apply);
		Button btn_del = (Button) findViewById(R.id.btn_del);
		
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so any screen it starts opens while the dialog
				// is still showing.
				headOperationListener.onApply(headImage);
				HeadOperationDialog.this.dismiss();
			}
		});
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headOperationListener.onDel(headImage);
				HeadOperationDialog.this.dismiss();
			}
		});
		
	}
	
	
	

}
