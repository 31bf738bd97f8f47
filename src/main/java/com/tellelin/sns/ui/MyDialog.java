/*
 * Dialog of actions on one user within a party: choose the user, visit the user's space, or close.
 * Choosing reports the user's code and partyID to the listener and dismisses. Visiting starts
 * PersonSpaceActivity and leaves the dialog open. Close only dismisses.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.tellelin.sns.acts.PersonSpaceActivity;
import com.tellelin.sns.entities.User3;
import com.tellelin.sns.listeners.OnSelectedPeopleListener;
import com.tellelin.ttqjh.R;

public class MyDialog extends Dialog {

	Context context;
	User3 user;
	String partyID;
	private AQuery aq;
	private OnSelectedPeopleListener listener;
	LinearLayout returnBtn,isChoseBtn,visitBtn;
	String isChanged = "";

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The chose and visit handlers need user, partyID and listener, which only this constructor
	 * sets.
	 */
	public MyDialog(AQuery aq, Context context, int theme, User3 user, String partyID, OnSelectedPeopleListener listener) {
		super(context, theme);
		this.context = context;
		this.user = user;
		this.partyID = partyID;
		this.listener = listener;
		this.aq = aq;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mydialog);
		
		isChoseBtn = (LinearLayout) findViewById(R.id.layout_chose);
		visitBtn = (LinearLayout) findViewById(R.id.layout_visit);
		returnBtn = (LinearLayout) findViewById(R.id.layout_close);
		
		isChoseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onSelectedPeople(user.getUser(), partyID);
				
				MyDialog.this.dismiss();
			}
		});
		visitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the activity from the stored context and passes the user code under the
				// usercode key. The dialog stays showing behind the new screen.
				Intent i = new Intent(context,PersonSpaceActivity.class);
				i.putExtra("usercode", user.getUser());
				context.startActivity(i);
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without calling the listener.
				MyDialog.this.dismiss();
			}
		});
		
	}

	
	
	
	
		
		

	
	
}
