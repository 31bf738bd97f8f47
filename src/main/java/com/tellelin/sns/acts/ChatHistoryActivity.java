/*
 * Shows the user's recent chats: one-to-one contacts, temporary contacts, groups and extra message
 * channels, but only those that have messages, newest first. loadUsersWithRecentChat gathers the
 * entries and sortUserByLastChatTime orders them. refresh runs on every onResume and puts them in
 * a new ChatHistoryAdapter. A tap opens a chat, a web page or ExtraMsgActivity, depending on the
 * entry's type. A long press deletes the entry on a background thread, and MHandler then removes
 * the row on the main thread. The search box filters the adapter as the user types.
 */
package com.tellelin.sns.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.WebViewActivity4;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.adapter.ChatHistoryAdapter;
import com.easemob.chatuidemo.db.ExtraMsgDao;
import com.easemob.chatuidemo.db.ExtraUserDao;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.chatuidemo.domain.ExtraUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 最近联系
 * 
 */
public class ChatHistoryActivity extends BaseActivity {
	/**
	 * Set at the end of onCreate and returned by getInstance, so it is null until the first
	 * onCreate has finished.
	 */
	private static ChatHistoryActivity instance;
	private ChatHistoryAdapter adapter;
	private InputMethodManager inputMethodManager;
	private ListView listView;
	private EditText query;
	private ImageButton clearSearch;
	public RelativeLayout errorItem;
	public TextView errorText;

	public static ChatHistoryActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);

		aq.find(R.id.titlebar_title).visible().text("消息");
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ChatHistoryActivity.this.onBackPressed();
					}
				});

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		listView = (ListView) findViewById(R.id.list);

		// onResume runs right after onCreate, and it calls refresh, which replaces this adapter
		// with a freshly loaded one.
		adapter = new ChatHistoryAdapter(aq,
				1,
				loadUsersWithRecentChat());
		listView.setAdapter(adapter);
		// 设置item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				EMContact emContact = adapter.getItem(position);
				// A row for the logged-in user's own name only shows a toast and opens nothing.
				if (adapter.getItem(position).getUsername()
						.equals(Global.getUserInstance().getUser())) {
					Toast.makeText(ChatHistoryActivity.this, "不能和自己聊天",
							Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(ChatHistoryActivity.this,
						ChatActivity.class);

				// The branch is chosen by the runtime type of the row's EMContact: EMGroup,
				// EasemobUser or ExtraUser.
				if (emContact instanceof EMGroup) {
					// 群聊
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
					intent.putExtra("groupname", ((EMGroup) emContact).getGroupName());
					intent.putExtra("isingroup",true);
					startActivity(intent);
				} else if (emContact instanceof EasemobUser) {
					intent.putExtra("userId", emContact.getUsername());
					intent.putExtra("nick", emContact.getNick());
					startActivity(intent);

				} else if (emContact instanceof ExtraUser) {

					// Extra channels whose name starts with "u4" open a web page instead of a
					// message list. The early return skips the unread reset at the end of this
					// method.
					if (((ExtraUser) emContact).getUsername().startsWith("u4")) {
						Intent i = new Intent();
						i.setClass(aq.getContext(), WebViewActivity4.class);
						i.putExtra("title", "新手指引");
						i.putExtra("url", Global.URL_NEW_BAI);
						aq.getContext().startActivity(i);
						return;
					}

					((ExtraUser) emContact).setUnreadMsgCount(0);
					intent = new Intent(ChatHistoryActivity.this,
							ExtraMsgActivity.class);
					intent.putExtra("msgid", emContact.getUsername());
					startActivity(intent);
				}
				// Reached for groups, contacts and ExtraUser rows that are not "u4". The
				// conversation looked up by the row's username has its unread count reset.
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(emContact.getUsername());
				conversation.resetUnsetMsgCount();
			}
		});
		registerForContextMenu(listView);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard when the list is touched, if the window's soft input
				// mode is not the hidden state and some view has focus.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// receives item clicks.
				return false;
			}
		});
		// 搜索框
		query = (EditText) findViewById(R.id.query);
		// 搜索框中清除button
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change re-runs the adapter's filter. The clear button is shown only
				// while the text is not empty.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty sequence. That resets the
				// filter and hides this button.
				query.getText().clear();

			}
		});
		instance = this;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.easemob_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row is found from the context menu's position. The database deletions run off the
		// main thread, and the adapter is changed only after they finish.
		if (item.getItemId() == R.id.delete_message) {
			boolean handled = true;
			final EMContact tobeDeleteUser = adapter
					.getItem(((AdapterView.AdapterContextMenuInfo) item
							.getMenuInfo()).position);
			// A Handler made here is bound to the main thread's Looper. Its handleMessage
			// therefore runs on the UI thread, where the adapter may be touched.
			final MHandler handler = new MHandler(tobeDeleteUser);
			new Thread(new Runnable() {
				public void run() {

					// Extra channels keep their messages and contact in ExtraMsgDao and
					// ExtraUserDao. Contacts and groups instead lose their EMChatManager
					// conversation and their InviteMessgeDao entries.
					if (tobeDeleteUser instanceof ExtraUser) {
						ExtraMsgDao.getInstance().deleteMessage(
								tobeDeleteUser.getUsername());
						ExtraUserDao.getInstance().deleteContact(
								tobeDeleteUser.getUsername());
					} else {
						EMChatManager.getInstance().deleteConversation(
								tobeDeleteUser.getUsername());
						InviteMessgeDao inviteMessgeDao = InviteMessgeDao
								.getInstance();
						inviteMessgeDao.deleteMessage(tobeDeleteUser
								.getUsername());
					}
					// Sent only after both deletions return. The message's value is unused,
					// because MHandler acts on the contact it was built with.
					handler.sendEmptyMessage(0);
				}
			}).start();

			return handled;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Each MHandler carries the one contact to remove. When its message arrives, it drops that
	 * row, redraws the list and calls requestUnread on MainActivity's instance.
	 */
	class MHandler extends Handler {
		private EMContact user;

		public MHandler(EMContact user) {
			this.user = user;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.remove(user);
			adapter.notifyDataSetChanged();
			MainActivity.getInstance().requestUnread();
		}
	};

	/**
	 * Rebuilds the whole list from the stores and sets a new adapter. Because of this, any search
	 * filter applied to the old adapter no longer applies. The check on aq skips the rebuild when
	 * it is null.
	 */
	public void refresh() {
		if (aq != null) {
			adapter = new ChatHistoryAdapter(aq,
					R.layout.easemob_row_chat_history, loadUsersWithRecentChat());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 得到有消息记录的联系人、群组列表
	 * 
	 * @return 按最后一条消息时间排序的列表
	 */

	private List<EMContact> loadUsersWithRecentChat() {
		// 获取所有会话
		Set<EMContact> set = new HashSet<EMContact>();

		// Contacts, temporary contacts and groups count only if their EMChatManager conversation
		// holds at least one message.
		Map<String, EasemobUser> contactList = Global.getInstance()
				.getContactList();
		for (EasemobUser user : contactList.values()) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(user.getUsername());
			if (conversation.getMsgCount() > 0) {
				set.add(user);
			}
		}
		contactList = Global.getInstance().getTempContactList();
		for (EasemobUser user : contactList.values()) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(user.getUsername());
			if (conversation.getMsgCount() > 0) {
				set.add(user);
			}
		}
		//加入群组最近会话
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(group.getGroupId());
			if (conversation.getMsgCount() > 0) {
				set.add(group);
			}
		}
		
		Map<String, ExtraUser> extraContactList = Global.getInstance()
				.getExtraContactList();
		// Extra channels are counted through ExtraMsgDao instead of a chat conversation.
		for (ExtraUser user : extraContactList.values()) {
			int count = ExtraMsgDao.getInstance().getMessagesCount(user.getUsername());
			if (count > 0) {
				set.add(user);
			}
		}

		// The set has no order, so the list is sorted explicitly by last message time.
		List<EMContact> usernames = new ArrayList<EMContact>(set);
		sortUserByLastChatTime(usernames);
		return usernames;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param contactList
	 */
	private void sortUserByLastChatTime(List<EMContact> contactList) {
		// Extra channels take their last time from ExtraMsgDao, and every other entry from its
		// conversation's last message. The comparator recomputes both times on each comparison.
		Collections.sort(contactList, new Comparator<EMContact>() {
			@Override
			public int compare(final EMContact user1, final EMContact user2) {
				// 对最后一条消息时间排序
				long u1time;
				if (user1 instanceof ExtraUser) {
					u1time = ExtraMsgDao.getInstance().getLastMsgTime(
							user1.getUsername());
				} else {
					EMConversation conversation1 = EMChatManager.getInstance()
							.getConversation(user1.getUsername());
					EMMessage user1LastMessage = conversation1.getLastMessage();
					u1time = user1LastMessage.getMsgTime();
				}
				long u2time;
				if (user2 instanceof ExtraUser) {
					u2time = ExtraMsgDao.getInstance().getLastMsgTime(
							user2.getUsername());
				} else {
					EMConversation conversation2 = EMChatManager.getInstance()
							.getConversation(user2.getUsername());
					EMMessage user2LastMessage = conversation2.getLastMessage();
					u2time = user2LastMessage.getMsgTime();
				}
				// The order is descending. With u1time 100 and u2time 200 it returns 1, so user2,
				// the newer entry, comes first. Equal times return 0.
				return u2time == u1time ? 0 : (u2time > u1time ? 1 : -1);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

}
