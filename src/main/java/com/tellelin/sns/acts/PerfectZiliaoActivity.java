/*
 * Shows the gold reward for completing the profile, using the "gold" extra, and lets the user
 * claim it once. If the "isfinish" extra is "1", the button is shown greyed out as already
 * claimed. Otherwise a click reports task "3" through taskSate. On success it sets result 60 with
 * isfinish "1" for the caller and disables the button.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

import org.json.JSONObject;

/**
 * 完善资料界面
 *
 */
public class PerfectZiliaoActivity extends BaseActivity {
	private String isFinish,goldstr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_ziliao);
		aq.find(R.id.titlebar_title).text(R.string.perfect_tttle);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Intent intent=getIntent();
		isFinish=intent.getStringExtra("isfinish");
		goldstr=intent.getStringExtra("gold");
		aq.find(R.id.tv_gold).text(getString(R.string.perfect_tv, goldstr));
		// A missing "isfinish" extra is null and counts as not yet claimed.
		if ("1".equals(isFinish)) {
			aq.find(R.id.getGold).text("已领取").background(R.color.grey).enabled(false);
		}else{
			aq.find(R.id.getGold).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.getInstance().taskSate(aq, "3", new OnResultReturnListener() {
						@Override
						public void onFault(Throwable e) {
							// A fault shows the already-claimed toast but leaves the button
							// enabled; onError shows nothing.
							MToast.showToast(aq.getContext(), "已领取", 2000);
						}
						
						@Override
						public void onError(MAppException e) {
						}
						
						@Override
						public void onComplete(JSONObject response) {
							Intent in=new Intent();
							in.putExtra("isfinish", "1");
							// The result is set without finishing, so the caller receives isfinish
							// "1" when the user leaves this screen.
							setResult(60, in);
							MToast.showToast(aq.getContext(), "领取成功！", 2000);
							aq.find(R.id.getGold).text("已领取").background(R.color.grey).enabled(false);
						}
					});
				}
			});
		}
	}
}
