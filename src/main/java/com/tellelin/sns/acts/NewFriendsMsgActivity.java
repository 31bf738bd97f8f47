/*
 * Lists the stored invite and notice messages and lets the user clear them all, or delete one
 * after a long-press confirmation. Each deletion updates both the in-memory list the adapter shows
 * and the stored records. Opening the screen also sets the unread count on the new-friends contact
 * entry to 0.
 */
package com.tellelin.sns.acts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.sns.Constant;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.NewFriendsMsgAdapter;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.List;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	private TextView clearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_new_friends_msg);
		listView = (ListView) findViewById(R.id.list);
		clearBtn = (TextView)findViewById(R.id.clearAllBtn);
		final InviteMessgeDao dao = InviteMessgeDao.getInstance();
		final List<InviteMessage> msgs = dao.getMessagesList();
		final NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(aq, 1, msgs);
		listView.setAdapter(adapter);
		clearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Empties the same list object the adapter holds, so the view shows nothing after
			    // notify, while the DAO call removes the stored copies.
			    msgs.removeAll(msgs);
                dao.deleteAllMessage();
			    adapter.notifyDataSetChanged();	
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				adapter.notifyDataSetChanged();
				// The positive button is labelled 取消 and does nothing; deletion runs from the
				// negative button labelled 确定.
				Dialog alertDialog = new AlertDialog.Builder(NewFriendsMsgActivity.this).setTitle("提示")
						.setMessage("删除此条信息?")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Storage identifies a message by its time as a string. The time
								// is read before the list removal, while position still points at
								// that message.
								String time = String.valueOf(msgs.get(position).getTime());
								msgs.remove(position);
								dao.deleteSingleMessage(time);
								adapter.notifyDataSetChanged();
							}
						}).create();
				alertDialog.show();
				
				return true;
			}
		});
		// Resets the unread counter on the in-memory new-friends contact once the messages have
		// been shown.
		EasemobUser user = Global.getInstance().getContactList().get(Constant.NEW_FRIENDS_USERNAME);
		user.setUnreadMsgCount(0);
	}

	public void back(View view) {
		finish();
	}

}
