/*
 * Shows the dialog_comment_delete layout, whose one button passes the stored party id and comment
 * id to DeleteCommentListener.deleteCommentListener and then closes the dialog. Only the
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
import com.tellelin.sns.listeners.DeleteCommentListener;
import com.tellelin.ttqjh.R;

public class DeleteCommentDialog extends Dialog{
	@SuppressWarnings("unused")
	private AQuery aq;
	private Context context;
	TextView deleteBtn;
	private String commentId;
	private String partyId;
	private DeleteCommentListener listener;
	@SuppressWarnings("unused")
	private int theme;
	public DeleteCommentDialog(Context context) {
		super(context);
	}

	public DeleteCommentDialog(AQuery aq, Context context, int theme, String partyId,String commentId, DeleteCommentListener listener) {
		super(context,theme);
		this.aq = aq;
		this.context = context;
		this.theme = theme;
		this.partyId = partyId;
		this.commentId = commentId;
		this.listener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment_delete);
		deleteBtn = (TextView)findViewById(R.id.deleteCommentBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it receives the ids while the dialog is
				// still showing.
				listener.deleteCommentListener(partyId,commentId);
				DeleteCommentDialog.this.dismiss();
			}
		});
	}
}
