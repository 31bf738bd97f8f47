/*
 * Filter screen for people with four spinners: gender, age, charm and time. OK returns each
 * spinner's selected position to the caller and closes the screen. Cancel or a tap on the ll_main
 * container goes back without setting a result.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.tellelin.framework.BaseActivity;
import com.tellelin.ttqjh.R;

public class SearchPeopleActivity extends BaseActivity {
	private Spinner spinner_people, spinner_age, spinner_ml, spinner_time;
	Button btn_cancel, btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpeople);
		aq.find(R.id.ll_main).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchPeopleActivity.this.onBackPressed();
			}
		});
		spinner_people = (Spinner) findViewById(R.id.spn_people);
		spinner_age = (Spinner) findViewById(R.id.spn_age);
		spinner_ml = (Spinner) findViewById(R.id.spn_ml);
		spinner_time = (Spinner) findViewById(R.id.spn_time);
		aq.find(R.id.btn_cancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.btn_ok).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchPeopleActivity.this, MainActivity.class);
				// Every extra is a zero-based position in its spinner's list, not the item text.
				i.putExtra("gender", spinner_people.getSelectedItemPosition());
				i.putExtra("age", spinner_age.getSelectedItemPosition());
				i.putExtra("charm", spinner_ml.getSelectedItemPosition());
				i.putExtra("time", spinner_time.getSelectedItemPosition());
				// The code is 1, not RESULT_OK (-1), so the caller must compare against 1.
				setResult(1, i);
				finish();
			}
		});
	}
}
