/*
 * Shows the dialog_delete_dynamic layout, whose one button passes the stored dynamic id and
 * comment id to DeleteDynamicListener.deleteDynamicListener and then closes the dialog. Only the
 * six-argument constructor sets the listener and ids; the one-argument constructor leaves them
 * null.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.sns.listeners.DeleteDynamicListener;
import com.tellelin.ttqjh.R;

public class DeleteDynamicDialog extends Dialog{
	@SuppressWarnings("unused")
	private AQuery aq;
	private Context context;
	TextView deleteBtn;
	private String commentId;
	private String dynamicId;
	private DeleteDynamicListener listener;
	@SuppressWarnings("unused")
	private int theme;
	public DeleteDynamicDialog(Context context) {
		super(context);
	}

	public DeleteDynamicDialog(AQuery aq, Context context, int theme, String dynamicId,String commentId, DeleteDynamicListener listener) {
		super(context,theme);
		this.aq = aq;
		this.context = context;
		this.theme = theme;
		this.dynamicId = dynamicId;
		this.commentId = commentId;
		this.listener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_dynamic);
		deleteBtn = (TextView)findViewById(R.id.deleteDynamicBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it receives the ids while the dialog is
				// still showing.
				listener.deleteDynamicListener(dynamicId,commentId);
				DeleteDynamicDialog.this.dismiss();
			}
		});
	}
}
