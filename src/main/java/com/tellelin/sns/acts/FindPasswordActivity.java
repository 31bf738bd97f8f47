/*
 * Validates the entered email with CheckMobileAndEmail.checkEmail and, if valid, passes it to
 * g.findpwd. The "success" toast appears only in the listener's onComplete. Faults and errors show
 * nothing, since both handlers are empty.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.CheckMobileAndEmail;
import com.tellelin.ttqjh.R;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhmm);
		aq.find(R.id.titlebar_title).text(R.string.zhmm_tttle);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// The right title button is made invisible, and its click handler does nothing.
		aq.find(R.id.titlebar_right_btn).invisible()
				.image(R.drawable.write).invisible()
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
		aq.find(R.id.zhmm_btn).clicked(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhmm_btn:
			submit();
			break;
		}
	}
	private void submit() {
		String email = ((EditText) findViewById(R.id.zhmm_e)).getText().toString();
		// An invalid address shows a toast and stops here, so g.findpwd is called only for
		// addresses that pass the check.
		if (!CheckMobileAndEmail.checkEmail(email)) {
			showToast(R.string.zhmm_buem);
		} else {
			g.findpwd(aq, email, new OnResultReturnListener() {
				
				@Override
				public void onFault(Throwable e) {
					
				}
				
				@Override
				public void onError(MAppException e) {
					
				}
				
				@Override
				public void onComplete(JSONObject response) {
					showToast("success");
				}
			});
		}
	}
}
