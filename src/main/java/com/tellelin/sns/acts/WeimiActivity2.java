/*
 * Shows the four post feeds as labelled fragment items, each a WeimiFragment31 given its flag
 * string. They are added in the order hot "1", new "0", discover "2" and near "3", then committed
 * to the FragmentHost4Act. The title bar has a back button and a publish button that opens
 * SelectTextOrVioceActivity with level 0.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.adonis.ui.FragItem;
import com.adonis.ui.FragmentHost4Act;
import com.tellelin.framework.BaseFragmentActivity;
import com.tellelin.sns.activity.SelectTextOrVioceActivity;
import com.tellelin.sns.frags.WeimiFragment31;
import com.tellelin.ttqjh.R;

/**
 * 周边吐槽
 * 
 */
public class WeimiActivity2 extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weimi);
		aq.find(R.id.titlebar_title).text("周边吐槽");
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WeimiActivity2.this.onBackPressed();
					}
				});
		// 右边发表
		aq.find(R.id.titlebar_right).text("发布").visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(WeimiActivity2.this,
								SelectTextOrVioceActivity.class);
						i.putExtra("level", 0);
						startActivity(i);
					}
				});
		initView();
	}

	private void initView() {
		FragmentHost4Act fh=(FragmentHost4Act)findViewById(R.id.fh);
		fh.addItem(new FragItem("最热", new WeimiFragment31("1")));
		fh.addItem(new FragItem("最新", new WeimiFragment31("0")));
		fh.addItem(new FragItem("发现", new WeimiFragment31("2")));
		fh.addItem(new FragItem("附近", new WeimiFragment31("3")));
		fh.commit();
	}
}
