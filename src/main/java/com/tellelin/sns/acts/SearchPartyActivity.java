/*
 * Filter screen for parties with a type spinner and a cost spinner. OK returns both selections to
 * the caller, while Cancel or a tap on the ll_main container goes back without a result.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.tellelin.framework.BaseActivity;
import com.tellelin.ttqjh.R;

public class SearchPartyActivity extends BaseActivity{
	private Spinner spType,spPay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		aq.find(R.id.ll_main).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchPartyActivity.this.onBackPressed();
			}
		});
		spType = (Spinner) findViewById(R.id.spinner_type);
		spPay = (Spinner) findViewById(R.id.spinner_cost);
		
		aq.find(R.id.btn_cancel).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.btn_ok).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchPartyActivity.this, MainActivity.class);
				// Zero-based spinner positions are sent, not the item text, so the caller must map
				// the indexes to the same lists.
				i.putExtra("type", spType.getSelectedItemPosition());
				i.putExtra("pay", spPay.getSelectedItemPosition());
				// Result code 1 is used rather than RESULT_OK (-1), so the caller has to test for
				// 1.
				setResult(1, i);
				finish();
			}
		});
	}
}
