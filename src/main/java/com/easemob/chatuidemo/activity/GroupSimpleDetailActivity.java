/*
 * Shows one public group, passed as a serialized EMGroupInfo in the "groupinfo" extra, with a
 * button to join it. The button starts disabled when the group is already among the user's groups.
 * After a join it is disabled so the same join cannot be sent twice.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.ui.UserImageView;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;

/**
 * A public group from the "groupinfo" extra (TodayNewGroupsActivity): its avatar and name, and a
 * button that joins it.
 */
public class GroupSimpleDetailActivity extends BaseActivity {
	private EMGroupInfo groupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_group_simle_details);

		groupInfo = (EMGroupInfo) getIntent().getSerializableExtra("groupinfo");
		((UserImageView) findViewById(R.id.avatar)).setImageUrl(Global.URL_GroupPic + groupInfo.getGroupId() + ".jpg");
		aq.id(R.id.name).text(groupInfo.getGroupName());

		// already a member: nothing to join
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupId().equals(groupInfo.getGroupId())) {
				aq.id(R.id.btn_add_to_group).enabled(false);
			}
		}
		aq.id(R.id.btn_add_to_group).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加入群聊
				EMGroupManager.getInstance().joinGroup(groupInfo.getGroupId());
				// The toast and the disabled button come straight after the join call, without
				// waiting for any result from it.
				aq.id(R.id.btn_add_to_group).enabled(false);
				showToast("已加入群聊");
			}
		});
	}
}
