/*
 * Shows a confirm-or-cancel dialog whose text and OK action depend on type. Only type "1" is
 * handled: it asks whether to abandon editing, and OK calls AllCanListener.toReturn. Cancel always
 * just closes the dialog.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.sns.listeners.AllCanListener;
import com.tellelin.ttqjh.R;

public class DialogAllCan extends Dialog{
	private Button okBtn;
	private Button cancelBtn;
	AQuery aq;
	private TextView contentTv;
	String type = "";
	private AllCanListener listener;
	public DialogAllCan(Context context) {
		super(context);
	}
	public DialogAllCan(AQuery aq, Context context,int theme,String type,AllCanListener listener) {
		super(context, theme);
		this.aq = aq;
		this.type = type;
		this.listener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warning_report_child);
		contentTv = (TextView)findViewById(R.id.tv_content);
		okBtn = (Button)findViewById(R.id.btn_ok);
		cancelBtn = (Button)findViewById(R.id.btn_cancel);
		// For any type other than "1", the layout's own text stays and OK gets no click listener.
		if("1".equals(type)){
			contentTv.setText("确定要放弃编辑?");
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the dialog is already closed when toReturn runs.
					DialogAllCan.this.dismiss();
					listener.toReturn();
				}
			});
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAllCan.this.dismiss();
			}
		});
	}
}
