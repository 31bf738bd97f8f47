/*
 * Shows the details of one party, read from the serialized Party in the launching intent's "party"
 * extra. onCreate inflates the layout and sets up the title bar with a back button. It then fills
 * each view straight from the Party getters and wires the joined-people row to MorePeopleActivity.
 * Nothing is fetched from the server here: every value shown comes from the extra.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.framework.ui.NetImageView;
import com.tellelin.sns.entities.Party;
import com.tellelin.ttqjh.R;

/**
 * 活动详情: shows the party passed in the "party" extra (a party notice), the way the party list
 * shows it, and opens the list of people who joined.
 */
public class HdDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hddetail);
		final Party party = (Party) getIntent().getSerializableExtra("party");

		aq.find(R.id.titlebar_title).text(R.string.hdxx_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		((CircleUserImageView) findViewById(R.id.iv_icon)).setImageUrl(party.getHead());
		// No picture leaves the image view out, as in the party list.
		if (party.getImg() != null) {
			((NetImageView) findViewById(R.id.iv_image)).setImageUrl(party.getImg());
		} else {
			aq.find(R.id.iv_image).gone();
		}
		aq.find(R.id.tv_theme).text(party.getTitle());
		// Start and end are joined as given. For example, btime "10:00" and etime "12:00" show
		// "10:00至12:00结束".
		aq.find(R.id.tv_time).text(party.getBtime() + "至" + party.getEtime() + "结束");
		aq.find(R.id.tv_timeremain).text("报名截止: " + party.getLtime());
		// City and details are joined with no separator.
		aq.find(R.id.tv_loc).text(party.getCity() + party.getCityinfos());
		// Cost and join count get their unit appended and no other formatting, so a cost of "50"
		// shows "50元".
		aq.find(R.id.tv_price).text(party.getCost() + "元");
		aq.find(R.id.tv_numjoined).text(party.getJoin() + "人");
		aq.find(R.id.tv_detail).text(party.getDesc());

		// 报名用户
		aq.find(R.id.morePeople_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Only the id is passed on, under the key "partyID", not the whole Party.
				i.putExtra("partyID", party.getId());
				goTo(MorePeopleActivity.class, i);
			}
		});
	}
}
