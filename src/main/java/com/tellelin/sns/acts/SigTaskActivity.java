/*
 * Shows a sign-in reward screen whose state comes from the "isfinish" and "gold" extras. If the
 * task is not yet done, the button calls Global.taskSate with "0". On success it sets result 20
 * with isfinish "1" and greys out and disables the button.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

import org.json.JSONObject;

public class SigTaskActivity extends BaseActivity{
private String isFinish;
private String goldstr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sig_task);
		aq.find(R.id.titlebar_title).text(R.string.sig_tttle);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Intent intent=getIntent();
		isFinish = intent.getStringExtra("isfinish");
		goldstr=intent.getStringExtra("gold");
		aq.find(R.id.tv_gold).text(getString(R.string.sig_tv2,goldstr));
		// Only the exact string "1" counts as done; a missing extra gives null, so the button
		// stays active.
		if("1".equals(isFinish)){
			aq.find(R.id.signBtn).text("已领取").background(R.color.grey).enabled(false);
		}else{
			aq.find(R.id.signBtn).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.getInstance().taskSate(aq, "0", new OnResultReturnListener() {
						@Override
						public void onFault(Throwable e) {
							// A fault shows the already-signed-in toast and leaves the button
							// enabled; an error does nothing.
							MToast.showToast(aq.getContext(), "已签到", 2000);
						}
						@Override
						public void onError(MAppException e) {

						}
						@Override
						public void onComplete(JSONObject response) {
							Intent data = new Intent();
							data.putExtra("isfinish", "1");
							// The result is set without finishing, so the caller receives isfinish
							// "1" whenever the user leaves this screen.
							setResult(20, data);
							MToast.showToast(aq.getContext(), "签到成功！", 2000);
							aq.find(R.id.signBtn).text("已领取").background(R.color.grey).enabled(false);
						}
					});


				}
			});
		}

	}
}
