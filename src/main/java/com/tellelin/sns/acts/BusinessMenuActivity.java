/*
 * Business center menu whose five entries are enabled according to the business's review state.
 * All entries start disabled. Each onResume asks g.getBusinessState and reads the "data" string
 * from the reply. State "0" enables only the application entry; "1" shows "审核中" and disables all;
 * "2" shows "审核通过" and enables the four entries other than the application; "3" shows "未通过审核" and
 * enables the application again. Any other value, a failed request or a missing "data" key leaves
 * the entries as they were.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.ttqjh.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessMenuActivity extends BaseActivity {
	private RelativeLayout r1, r3, r4, r5, r6;
	/**
	 * The last state read from the server; empty until the first reply arrives.
	 */
	private String businessState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_center);
		r1 = (RelativeLayout) findViewById(R.id.r1);
		r3 = (RelativeLayout) findViewById(R.id.r3);
		r4 = (RelativeLayout) findViewById(R.id.r4);
		r5 = (RelativeLayout) findViewById(R.id.r5);
		r6 = (RelativeLayout) findViewById(R.id.r6);

		// Disabled before any reply, so nothing can be clicked until the state is known.
		setAllDisable();

		aq.find(R.id.titlebar_left_btn).visible()
				.image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 设置标题
		aq.find(R.id.titlebar_title).visible().text("商家中心");

		/* 设置应用信息: 需要判断是否入驻(已申请/已通过审核/已驳回) 根据判断决定是否可点击 */
		r1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(BusinessApplyForActivity.class);
			}
		});
		r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(CheckBusinessInfoActivity.class);
			}
		});
		r4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(BusinessAdActivity.class);
			}
		});
		r5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(exclusiveAdConnectionActivity.class);
			}
		});
		r6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(QRCodeActivity.class);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queried again on every resume, so returning from the application screen picks up a
		// changed state.
		g.getBusinessState(aq, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
			}

			@Override
			public void onError(MAppException e) {
			}

			@Override
			public void onComplete(JSONObject data) {
				try {
					businessState = data.getString("data");
					if ("0".equals(businessState)) {
						// 设置应用信息可用
						setEnable(r1);
					} else if ("1".equals(businessState)) {
						// 设置审核中
						aq.find(R.id.tv2).visible().text("审核中");
						// The entries are disabled even if an earlier reply had enabled some of
						// them.
						setAllDisable();
					} else if ("2".equals(businessState)) {
						// 设置审核通过
						aq.find(R.id.tv2).visible().text("审核通过");
						setEnable(r3, r4, r5, r6);
					} else if ("3".equals(businessState)) {
						// 设置未通过审核
						aq.find(R.id.tv2).visible()
								.text("未通过审核");
						// 设置应用信息可用
						setEnable(r1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Everything is disabled first. For example, setEnable(r1) after state "2" turns off r3 to r6
	 * and leaves only r1 on.
	 */
	private void setEnable(final View... views) {
		setAllDisable();
		for (View view : views) {
			view.setEnabled(true);
		}
	}

	private void setAllDisable() {
		r1.setEnabled(false);
		r3.setEnabled(false);
		r4.setEnabled(false);
		r5.setEnabled(false);
		r6.setEnabled(false);
	}
}
