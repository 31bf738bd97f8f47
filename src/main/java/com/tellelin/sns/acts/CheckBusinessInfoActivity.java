/*
 * Shows an account screen whose two fields are filled from Global.getBusinessWebInfo. The fields
 * get the "user" and "pass" values of the JSON string held in the response's "data" entry.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBusinessInfoActivity extends BaseActivity {
	private EditText password;
	private EditText username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_businessinfo);
		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.tv_password);
		aq.find(R.id.titlebar_left_btn).visible()
				.image(R.drawable.back)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		aq.find(R.id.titlebar_title).visible().text("账号信息");
		// The fields stay empty if the call faults or errors, since both handlers do nothing. They
		// also stay empty if "data" does not parse.
		Global.getInstance().getBusinessWebInfo(aq, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
				
			}

			@Override
			public void onError(MAppException e) {
				
			}

			@Override
			public void onComplete(JSONObject response) {
				String data;
				try {
					// "data" holds a JSON object encoded as a string, so it is read as a string
					// and parsed again for each field.
					data = response.getString("data");
					username.setText(new JSONObject(data).getString("user"));
					password.setText(new JSONObject(data).getString("pass"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
}
