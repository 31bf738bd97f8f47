/*
 * Two-choice dialog for a party's mission. Its two layouts act as buttons: one reports completion
 * and the other cancellation. Each passes the stored partyID to the listener and then dismisses.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.tellelin.sns.entities.User3;
import com.tellelin.sns.listeners.OnMissionCompletedListener;
import com.tellelin.ttqjh.R;

public class MissionDialog extends Dialog {

	private Context context;
	private int theme;
	private User3 user;
	String partyID;
	private OnMissionCompletedListener listener;
	LinearLayout isLayout,notLayout;

	private AQuery aq;

	public MissionDialog(Context context) {
		super(context);
	}


	/**
	 * Only this constructor sets listener and partyID, which both click handlers need.
	 */
	public MissionDialog(AQuery aq, Context context, int theme, User3 user,
			String partyID, OnMissionCompletedListener listener) {
		super(context, theme);
		this.aq = aq;
		this.context = context;
		this.theme = theme;
		this.partyID = partyID;
		this.listener = listener;
		this.user = user;
	}
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mission_completed);
		
		isLayout = (LinearLayout) findViewById(R.id.isLayout);
		notLayout = (LinearLayout) findViewById(R.id.notLayout);
		
		isLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs first, and the dialog then closes whatever the listener does.
				listener.onMissionComplete(partyID);
				MissionDialog.this.dismiss();
			}
		});
		
		notLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cancel path mirrors the complete path and passes the same partyID.
				listener.onMissionCancel(partyID);
				MissionDialog.this.dismiss();
			}
		});



		
	}

	
	
}
