/*
 * Hosts the logged-in tabs and starts the per-user services. onCreate registers the notice and
 * chat-message receivers first. If the intent carries "conflict", it shows only the forced-logout
 * dialog and stops. Otherwise it logs in to chat if needed, starts push, location and the update
 * check, and builds the title and bottom bars, opening tab 4. The fragments, TITLES and ACTIONS
 * arrays share one index, and current records which of them is shown. The unread badge is the chat
 * unread count plus the stored notice count; it is refreshed by both receivers and by onResume.
 */
package com.tellelin.sns.acts;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.utils.EaseUtils;
import com.tellelin.framework.utils.LocationUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.frags.Fragment1x;
import com.tellelin.sns.frags.Fragment3x;
import com.tellelin.sns.frags.NearMePartyFragment;
import com.tellelin.sns.frags.SettingFragment;
import com.tellelin.sns.frags.WeimiFragment3m;
import com.tellelin.sns.ui.BottomNaviView;
import com.tellelin.ttqjh.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.TodayNewGroupsActivity;
import com.easemob.chatuidemo.db.TempUserDao;
import com.easemob.chatuidemo.domain.EasemobUser;

/**
 * The screen after login: the tabs of the bottom bar (0 聚会, 1 吐槽, 2 空间, 3 我的, and the home
 * button, 4) and a title bar with the message list and its unread count. It also starts what
 * runs for the logged-in user: chat login, push, location reports and the update check.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Set in onCreate and never cleared, so getInstance returns the most recently created
	 * MainActivity, or null before the first one.
	 */
	private static MainActivity instance;

	/**
	 * Index 0 to 3 match the bottom tabs, and index 4 is the home button; this order must match
	 * fragments and ACTIONS.
	 */
	private static final String[] TITLES = { "最新活动", "吐槽", "我的空间", "我的", "我们聚会吧" };
	/** The title-bar button of each tab. */
	private static final String[] ACTIONS = { "筛选", "新群", "找人", "设置", "AA套餐" };
	/**
	 * Each fragment is created once with the activity and reused. showFragment adds it on first
	 * show and afterwards only hides or shows it, so its state survives tab switches.
	 */
	private Fragment[] fragments = { new NearMePartyFragment(), new WeimiFragment3m(),
			new Fragment3x(), new SettingFragment(), new Fragment1x() };
	/**
	 * -1 means no tab is shown yet: showFragment then has nothing to hide, and onActivityResult
	 * forwards nothing.
	 */
	private int current = -1;

	/**
	 * MyReceiver broadcasts "mra" after it stored a new notice (party, system or friend request).
	 */
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Adds one per broadcast. For example, a stored 2 becomes 3, and requestUnread then
			// adds the chat unread count to it.
			SharedPreferencesUtils.keepUnread(context, SharedPreferencesUtils.readUnread(context) + 1);
			requestUnread();
		}
	};

	/**
	 * A chat message reached this account, live or held while it was logged out. A sender not yet
	 * among the contacts or temporary contacts is kept as a temporary contact from the nick,
	 * gender and icon the message carries, as the screens that open a chat keep their peer, so the
	 * message list shows them.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id, in "msgid", so the message is read back
			// from the chat manager.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			String from = message.getFrom();
			// Only single chats can add a temporary contact; group messages and known senders just
			// refresh the badge.
			if (message.getChatType() == EMMessage.ChatType.Chat && !g.getContactList().containsKey(from)
					&& !g.getTempContactList().containsKey(from)) {
				EasemobUser user = new EasemobUser();
				user.setUsername(from);
				// A message without a "nick" attribute shows the sender as "临时会话".
				user.setNick(message.getStringAttribute("nick", "临时会话"));
				user.setGender(message.getStringAttribute("gender", ""));
				user.setIcon(message.getStringAttribute("icon", ""));
				EaseUtils.setUserHeader(user);
				TempUserDao.getInstance().saveContact(user);
			}
			requestUnread();
		}
	};

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		// Both receivers are registered before the conflict check and its early return, so
		// onDestroy can always unregister both.
		registerReceiver(noticeReceiver, new IntentFilter("mra"), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(messageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()),
				Context.RECEIVER_NOT_EXPORTED);
		// Started by Global when the chat server reports the account logged in elsewhere.
		if (getIntent().getBooleanExtra("conflict", false)) {
			showConflictDialog();
			// Returning here leaves the bars unbuilt and skips chat login, push and location; the
			// dialog is the only way on.
			return;
		}
		// Registration already logged in to chat; password and third-party logins have not.
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			// Logs in with the stored user name and ease password. Success and progress are
			// ignored, and a failure only shows a toast, so the tabs still open.
			EMChatManager.getInstance().login(Global.getUserInstance().getUser(),
					Global.getUserInstance().getEase(), new EMCallBack() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							showToast("初始化聊天服务器错误,请重新登录.");
						}
					});
		}
		// init comes before resumePush so that push is set up before it is resumed.
		JPushInterface.init(getApplicationContext());
		// Logout stops push, so a new login resumes it.
		JPushInterface.resumePush(getApplicationContext());
		LocationUtils.getInstance(getApplicationContext()).getLocation(aq);
		g.checkUpdate();
		// Called last, so the bottom bar's first selection happens after the services are started.
		initView();
	}

	private void initView() {
		aq.find(R.id.titlebar_left_btn).image(R.drawable.liaotian).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the message list counts the notices as read.
				SharedPreferencesUtils.keepUnread(MainActivity.this, 0);
				goTo(ChatHistoryActivity.class);
			}
		});
		// 聚会: filter parties; 吐槽: today's new groups; 空间: find people by name; 我的: settings,
		// whose results SettingFragment reads; home: party packages.
		aq.find(R.id.titlebar_right).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// current decides the action, matching ACTIONS. Request code 2 brings the filter
				// result back through onActivityResult to tab 0.
				if (current == 0) {
					goToForResult(SearchPartyActivity.class, 2);
				} else if (current == 1) {
					goTo(TodayNewGroupsActivity.class);
				} else if (current == 2) {
					goTo(SearchFriendsActivity.class);
				} else if (current == 3) {
					// Started through the fragment rather than the activity, with request code 0.
					fragments[3].startActivityForResult(new Intent(MainActivity.this, SetActivity.class), 0);
				} else {
					goTo(ShowTtqjhBundleActivity.class);
				}
			}
		});
		BottomNaviView bottomNavi = (BottomNaviView) findViewById(R.id.bottombar);
		bottomNavi.setOnBottomItemClickListener(new BottomNaviView.OnBottomNaviViewClickListener() {
			@Override
			public boolean onItemClick(int index) {
				showFragment(index);
				// Every index is accepted and shown.
				return true;
			}
		});
		// Tab 4 is the one selected first.
		bottomNavi.setSelection(4);
	}

	private void showFragment(int index) {
		// Tapping the tab already shown does nothing, so no empty transaction is committed.
		if (index == current)
			return;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (current != -1)
			ft.hide(fragments[current]);
		// A fragment is added only once; on later visits it is shown again. Adding it a second
		// time would fail.
		if (fragments[index].isAdded())
			ft.show(fragments[index]);
		else
			ft.add(R.id.fragment_container, fragments[index]);
		ft.commit();
		// current is updated before the titles, which use the same index. For example, index 1
		// shows "吐槽" and the button "新群".
		current = index;
		aq.find(R.id.titlebar_title).text(TITLES[index]);
		aq.find(R.id.titlebar_right).text(ACTIONS[index]);
	}

	/**
	 * Shows the unread chat messages plus the notices not yet seen on the message button.
	 */
	public void requestUnread() {
		// The badge shows the sum. For example, 3 unread chats plus 2 stored notices show 5. At 0
		// the badge is made INVISIBLE, so it keeps its space in the layout.
		int count = EMChatManager.getInstance().getUnreadMsgsCount()
				+ SharedPreferencesUtils.readUnread(this);
		aq.find(R.id.unread_msg_number).text(String.valueOf(count))
				.visibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results, the party filter's among them, go to the tab that asked.
		if (current != -1) {
			fragments[current].onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The account is logged out here and must log in again.
	 */
	private void showConflictDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.connect_conflict).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs out first, then opens login in a new task.
						g.logout();
						// Clearing the task closes the logged-in screens under this one.
						goTo(LoginActivity.class, new Intent(),
								Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge on every return, since messages and notices may have been read on
		// other screens.
		requestUnread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers, matching the two registrations at the start of onCreate.
		unregisterReceiver(noticeReceiver);
		unregisterReceiver(messageReceiver);
	}
}
