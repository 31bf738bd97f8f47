/*
 * Asks for confirmation before deleting a dynamic. OK hands the stored dynamicId to
 * DeleteDynamicWmiListener.deleteDynamicListener and then closes the dialog; cancel only closes
 * it. The single constructor must be given the listener, because OK calls it without a check.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tellelin.sns.listeners.DeleteDynamicWmiListener;
import com.tellelin.ttqjh.R;

public class DialogDelDynamic extends Dialog{
	LinearLayout l1;
	Button visitBtn;
	Button isChoseBtn;
	Button returnBtn;
	DeleteDynamicWmiListener listener;
	Context context;
	private String dynamicId;
	public DialogDelDynamic(Context context,String dynamicId,int theme,DeleteDynamicWmiListener listener) {
		super(context,theme);
		this.context = context;
		this.listener =listener;
		this.dynamicId = dynamicId;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_dialog_deldynamic);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDelDynamic.this.dismiss();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.deleteDynamicListener(dynamicId);
				DialogDelDynamic.this.dismiss();
			}
		});
	}
}
