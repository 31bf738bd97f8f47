/*
 * Checks the message features: the chat history list, notice channels shown in ExtraMsgActivity,
 * friend request notices, push handling and joining today's new groups. Pushes are simulated by
 * broadcasting intents shaped like JPush's to the app's receiver, usually replaying the alert and
 * extras that the test server recorded for a user, so an action taken by one account reaches
 * another account once switchTo has changed who is logged in. JUnit creates a new instance for
 * each test, so every test gets its own host activity and AQuery. Every broadcast idles the main
 * looper, so the receiver has run before the next step. Short sleeps between events give them
 * distinct timestamps, which keeps newest-first ordering deterministic.
 */
package com.tellelin.sns.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.GroupSimpleDetailActivity;
import com.easemob.chatuidemo.activity.TodayNewGroupsActivity;
import com.easemob.chatuidemo.db.ExtraMsgDao;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.db.TempUserDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.chatuidemo.domain.ExtraMsg;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellelin.framework.WebViewActivity4;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.adpters.ExtraMsgAdapter;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.entities.Party;
import com.tellelin.ttqjh.R;

/** Jobs 39 to 43: the message list, notices, friend requests, pushes and today's new groups. */
public class MessageJobsTest extends AppTest {
	/**
	 * The received action is written out literally, while the opened action comes from
	 * JPushInterface.ACTION_NOTIFICATION_OPENED.
	 */
	private static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	/**
	 * Built once per test instance and used as the context for account creation, switching and
	 * server calls.
	 */
	private final Activity host = screen();
	private final AQuery aq = new AQuery(host);

	private String account(String nick) throws Exception {
		return account(host, nick, false);
	}

	private void switchTo(String user) {
		switchTo(host, user);
	}

	/** Hands a push to MyReceiver as JPush does: the manifest's action and category, alert and extras. */
	private static void push(String action, Object alert, Object extras) {
		// A fresh message id per call from System.nanoTime, so repeated pushes are not treated as
		// one message. Alert and extras are added only when non-null, so a test can send a push
		// with no extras at all; String.valueOf turns the server's recorded values into strings.
		Intent intent = new Intent(action).addCategory("com.tellelin.ttqjh");
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, "m" + System.nanoTime());
		if (alert != null) {
			intent.putExtra(JPushInterface.EXTRA_ALERT, String.valueOf(alert));
		}
		if (extras != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, String.valueOf(extras));
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idles the main looper so the broadcast has been delivered and handled before push
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest push the server sent to the user, received and then opened. */
	private static Map<String, Object> latestPush(String user) {
		// Takes the last entry the server recorded for the user. With none recorded, get(-1)
		// throws IndexOutOfBoundsException.
		List<? extends Map<String, Object>> pushes = server.pushesFor(user);
		return pushes.get(pushes.size() - 1);
	}

	private static Intent startedFromPush() {
		// getNextStartedActivity removes the intent it returns and gives null when no activity was
		// started; the test for unusable pushes relies on that null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void sendText(String from, String to, boolean group, String text) {
		// The receipt is a user name for a direct chat or a group id when group is true; only
		// group messages set the chat type.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (group) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(to);
		message.addBody(new TextMessageBody(text));
		EMChatManager.sendFrom(from, message);
	}

	private static void tap(ListView list, int position) {
		// Passes the row view, the position and the adapter's item id, as a real tap does.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** MainActivity with that user as a chat contact and a system notice pushed. */
	private static MainActivity mainWithNotice(String contact, String nick) throws InterruptedException {
		// MainActivity is built first, then the contact is saved and a notice is pushed. The 2 ms
		// sleep gives later messages a strictly later clock reading than the notice.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EasemobUser user = new EasemobUser();
		user.setUsername(contact);
		user.setNick(nick);
		TempUserDao.getInstance().saveContact(user);
		push(RECEIVED, "系统维护通知", "{\"type\":3000}");
		Thread.sleep(2);
		return main;
	}

	@Test
	public void messageListShowsChatsGroupsAndNoticesNewestFirst() throws Exception {
		String bob = account("Bob");
		String ann = account("Ann");
		// Bob became a chat contact when Ann opened his space (PersonSpaceActivity saves him so).
		MainActivity main = mainWithNotice(bob, "Bob");
		// Two direct messages give Bob's row an unread count of "2" and "在吗" as its last message.
		sendText(bob, ann, false, "你好");
		sendText(bob, ann, false, "在吗");
		EMGroupManager.getInstance().joinGroup("1001");
		// Makes the group message the newest entry, so the expected order is group, chat, notice.
		Thread.sleep(2);
		sendText(bob, "1001", true, "大家好");

		main.findViewById(R.id.titlebar_left_btn).performClick();
		ChatHistoryActivity history = next(main, ChatHistoryActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View group = row(list, 0), chat = row(list, 1), notice = row(list, 2);
		assertEquals("我们聚会吧官方群", text(group, R.id.name));
		assertEquals("大家好", text(group, R.id.message));
		assertEquals("Bob", text(chat, R.id.name));
		assertEquals("在吗", text(chat, R.id.message));
		assertEquals("2", text(chat, R.id.unread_msg_number));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.unread_msg_number).getVisibility());
		assertEquals("系统消息", text(notice, R.id.name));
		assertEquals("系统维护通知", text(notice, R.id.message));

		((EditText) history.findViewById(R.id.query)).setText("Bo");
		// Filtering is applied asynchronously, so the test polls the adapter count instead of
		// checking it at once.
		waitFor("search", () -> list.getAdapter().getCount() == 1);
		assertEquals("Bob", text(row(list, 0), R.id.name));
		assertEquals(View.VISIBLE, history.findViewById(R.id.search_clear).getVisibility());
		history.findViewById(R.id.search_clear).performClick();
		waitFor("all again", () -> list.getAdapter().getCount() == 3);

		// Opening a chat must clear its unread count. The group row must open a group chat with
		// chatType 2 and the group id.
		tap(list, 1);
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(bob, intent.getStringExtra("userId"));
		assertEquals(0, EMChatManager.getInstance().getConversation(bob).getUnreadMsgCount());
		tap(list, 0);
		intent = shadowOf(history).getNextStartedActivity();
		assertEquals("1001", intent.getStringExtra("groupId"));
		assertEquals(2, intent.getIntExtra("chatType", 0));
		// system notices open the beginner's guide
		tap(list, 2);
		intent = shadowOf(history).getNextStartedActivity();
		assertEquals(WebViewActivity4.class.getName(), intent.getComponent().getClassName());
		assertEquals(Global.URL_NEW_BAI, intent.getStringExtra("url"));
	}

	@Test
	public void deletingRowsAndChattingWithOneself() throws Exception {
		// Ann is at once the saved contact, the sender and the receipt, so the list has her chat
		// row and the notice row.
		String ann = account("Ann");
		MainActivity main = mainWithNotice(ann, "Ann");
		sendText(ann, ann, false, "备忘");
		main.findViewById(R.id.titlebar_left_btn).performClick();
		final ChatHistoryActivity history = next(main, ChatHistoryActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ann", text(row(list, 0), R.id.name));

		// Tapping one's own chat must show a toast and start nothing.
		tap(list, 0);
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(history).getNextStartedActivity());

		// long-press → 删除 on each row
		for (int i = 0; i < 2; i++) {
			// Deletes position 0 each time because the list shrinks, and waits for 1 and then 0
			// rows to remain.
			assertTrue(history.onContextItemSelected(delete(0)));
			final int left = 1 - i;
			waitFor("row deleted", () -> list.getAdapter().getCount() == left);
		}
		// Deleting the rows must also empty the conversation and the "u43" channel, drop that
		// channel from the extra contacts and hide the unread badge.
		assertEquals(0, EMChatManager.getInstance().getConversation(ann).getMsgCount());
		assertEquals(0, ExtraMsgDao.getInstance().getMessagesCount("u43"));
		assertFalse(g().getExtraContactList().containsKey("u43"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.unread_msg_number).getVisibility());
	}

	/**
	 * A menu item for R.id.delete_message whose menu info holds the given position and id, the way
	 * a long-press on a row would supply it. The target view is null, so this only works while the
	 * handler reads just the position or id.
	 */
	private static RoboMenuItem delete(final int position) {
		return new RoboMenuItem(R.id.delete_message) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void partyInvitationPushIsStoredAndOpensTheParty() throws Exception {
		String ann = account("Ann");
		account("Bob");
		JSONArray parties = call(l -> g().nearMeParty(aq, "", 5, 1, l)).getJSONArray("data"); // 其他, 免费
		String free = null;
		// Keeps the last party whose cost is "0". If there is none, party stays null and the join
		// call below gets null.
		for (int i = 0; i < parties.length(); i++) {
			if ("0".equals(parties.getJSONObject(i).getString("cost"))) {
				free = parties.getJSONObject(i).getString("id");
			}
		}
		final String party = free;
		// Made by the most recently created account, Bob, before the test switches to Ann.
		call(l -> g().joinParty(aq, party, l));
		call(l -> g().inviteAct(aq, ann, l));
		switchTo(ann);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Map<String, Object> invitation = latestPush(ann);
		push(RECEIVED, invitation.get("alert"), invitation.get("extras"));
		// The invitation is stored in channel "u20" and must raise the unread badge to "1".
		waitFor("party notice", () -> ExtraMsgDao.getInstance().getMessagesCount("u20") == 1);
		assertEquals("1", text(main, R.id.unread_msg_number));
		assertEquals("邀请活动提醒", g().getExtraContactList().get("u20").getNick());

		// opening the notification goes to that channel's notices
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, invitation.get("alert"), invitation.get("extras"));
		Intent opened = startedFromPush();
		assertEquals(ExtraMsgActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("u20", opened.getStringExtra("msgid"));
		ExtraMsgActivity notices = Robolectric.buildActivity(ExtraMsgActivity.class, opened).setup().get();
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.lv_msg)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, rows(list).size());
		// Row positions are offset by the list's header views.
		View row = adapter.getView(list.getHeaderViewsCount(), null, list);
		assertEquals("活动邀请提醒", text(row, R.id.tv_name));
		assertEquals(String.valueOf(invitation.get("alert")), text(row, R.id.tv_message));
		row.findViewById(R.id.list_item_layout).performClick();
		HdDetailActivity detail = next(notices, HdDetailActivity.class);
		assertEquals("周末桌游聚会", text(detail, R.id.tv_theme));
		assertEquals(party, ((Party) detail.getIntent().getSerializableExtra("party")).getId());

		// a system notice drawn into that same row opens nothing
		String system = "u4" + ExtraMsg.EventType.SYSTEM.ordinal();
		ExtraMsg notice = new ExtraMsg();
		notice.setMsgid(system);
		notice.setEventtype(ExtraMsg.EventType.SYSTEM);
		notice.setMsgbody("系统维护");
		new ExtraMsgAdapter(new AQuery(notices), new LinkedList<ExtraMsg>(Arrays.asList(notice))).getView(0, row, list);
		assertEquals("系统维护", text(row, R.id.tv_message));
		row.findViewById(R.id.list_item_layout).performClick();
		assertNull(shadowOf(notices).getNextStartedActivity());

		// 清空 clears this channel only: the newbie guide stays among the system notices
		assertEquals(1, ExtraMsgDao.getInstance().getMessagesCount(system));
		notices.findViewById(R.id.titlebar_right).performClick();
		assertEquals(0, ExtraMsgDao.getInstance().getMessagesCount("u20"));
		assertEquals(0, rows(list).size());
		assertEquals(1, ExtraMsgDao.getInstance().getMessagesCount(system));
	}

	/** Scrolls to the end of the list and drags it up, as a finger does. */
	private static void pullUp(PullToRefreshListView pull) {
		// Twenty scrolls of 200 px to reach the end of the list.
		ListView list = pull.getRefreshableView();
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(200);
		}
		long t = SystemClock.uptimeMillis();
		// Touches 10 px above the bottom edge, moves up 40 px every 10 ms for ten steps (400 px in
		// all), lifts at t + 200 ms, then lets 2 s of looper time pass so the load can finish.
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void noticesComeTenAPageAndPullingUpAddsTheNext() throws Exception {
		account("Ann"); // the install's first account: its system channel starts with the guide notice
		// Eleven notices plus the guide notice make 12 rows in the system channel.
		for (int i = 1; i <= 11; i++) {
			push(RECEIVED, "通知" + i, "{\"type\":3000}");
		}
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "通知11", "{\"type\":3000}");
		ExtraMsgActivity notices = Robolectric.buildActivity(ExtraMsgActivity.class, startedFromPush()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) notices.findViewById(R.id.lv_msg);
		ListView list = pull.getRefreshableView();
		// With Mode.BOTH the list can be pulled at both ends; the first page shows 10 rows, newest
		// first, so "通知11" comes first.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		assertEquals(10, rows(list).size());
		assertEquals("通知11", text(row(list, list.getHeaderViewsCount()), R.id.tv_message));
		// the user pulls up at the end of the list, twice
		for (int i = 0; i < 2; i++) {
			pullUp(pull);
			assertEquals(12, rows(list).size());
		}
		// The last row, at header offset + 11, is the guide notice, the oldest entry.
		View last = list.getAdapter().getView(list.getHeaderViewsCount() + 11, null, list);
		assertEquals("查看新手指引.", text(last, R.id.tv_message));
	}

	@Test
	public void friendRequestNoticesAgreeAndRefuseReachTheServer() throws Exception {
		String ann = account("Ann");
		String bob = account("Bob");
		call(l -> g().addFriend(aq, ann, "我是Bob", l));
		String cat = account("Cat");
		call(l -> g().addFriend(aq, ann, "我是Cat", l));
		switchTo(ann);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Replays every push Ann received, with 2 ms gaps so the requests keep their order; the
		// list then shows Cat first and Bob second.
		for (Map<String, Object> p : server.pushesFor(ann)) {
			push(RECEIVED, p.get("alert"), p.get("extras"));
			Thread.sleep(2);
		}
		assertEquals(2, InviteMessgeDao.getInstance().getMessagesList().size());
		assertEquals("2", text(main, R.id.unread_msg_number));

		Map<String, Object> request = latestPush(ann);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, request.get("alert"), request.get("extras"));
		Intent opened = startedFromPush();
		assertEquals(NewFriendsMsgActivity.class.getName(), opened.getComponent().getClassName());
		NewFriendsMsgActivity notices = Robolectric.buildActivity(NewFriendsMsgActivity.class, opened).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.list);
		View catRow = row(list, 0), bobRow = row(list, 1);
		assertEquals("Cat", text(catRow, R.id.name));
		assertEquals("我是Cat", text(catRow, R.id.message));
		assertEquals(View.VISIBLE, bobRow.findViewById(R.id.user_state_refuse).getVisibility());

		// Bob is agreed to and Cat is refused; both answers are sent asynchronously, so the test
		// polls the item statuses.
		bobRow.findViewById(R.id.user_state).performClick();
		catRow.findViewById(R.id.user_state_refuse).performClick();
		final ListAdapter answers = list.getAdapter();
		waitFor("answers", () -> ((InviteMessage) answers.getItem(0)).getStatus() == InviteMesageStatus.REFUSED
				&& ((InviteMessage) answers.getItem(1)).getStatus() == InviteMesageStatus.AGREED);
		// Cat must have received exactly one push, and the extras of Bob's latest push must
		// contain "1200" and Cat's "1210".
		assertEquals(1, server.pushesFor(cat).size());
		assertTrue(String.valueOf(latestPush(bob).get("extras")).contains("1200"));
		assertTrue(String.valueOf(latestPush(cat).get("extras")).contains("1210"));
		// the answers are kept: the rows no longer offer the buttons
		NewFriendsMsgActivity again = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		list = (ListView) again.findViewById(R.id.list);
		assertEquals("已拒绝", text(row(list, 0), R.id.user_state));
		assertFalse(row(list, 0).findViewById(R.id.user_state).isEnabled());
		assertEquals("已同意", text(row(list, 1), R.id.user_state));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.user_state_refuse).getVisibility());

		// long-press → 确定 deletes one, 清空 the rest
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// On this dialog the negative button carries out the deletion. Removing row 0, which is
		// Cat's, leaves Bob's request.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", InviteMessgeDao.getInstance().getMessagesList().get(0).getFrom());
		again.findViewById(R.id.clearAllBtn).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(InviteMessgeDao.getInstance().getMessagesList().isEmpty());

		// Bob's phone gets the answer: Ann is now among his contacts
		switchTo(bob);
		Map<String, Object> answer = latestPush(bob);
		push(RECEIVED, answer.get("alert"), answer.get("extras"));
		assertEquals("Ann", g().getTempContactList().get(ann).getNick());
		assertEquals("同意加您为好友", InviteMessgeDao.getInstance().getMessagesList().get(0).getReason());
	}

	@Test
	public void commentPushOpensThePost() throws Exception {
		String ann = account("Ann");
		// Ann writes the post, then Bob's account comments on it so that the server pushes to Ann.
		final String post = post(host, "周末去哪儿").getId();
		account("Bob");
		call(l -> g().commentDynamic(aq, "一起爬山", "", post, "0", null, null, l));
		switchTo(ann);
		Map<String, Object> comment = latestPush(ann);
		push(RECEIVED, comment.get("alert"), comment.get("extras"));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, comment.get("alert"), comment.get("extras"));
		// Peeks without consuming, so the intent is still there for startedFromPush.
		waitFor("post opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = startedFromPush();
		assertEquals(TucaoDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(post, ((Dynamic) opened.getSerializableExtra("dynamic")).getId());
	}

	@Test
	public void pushesWithoutUsableExtrasAreIgnored() throws Exception {
		account("Ann");
		// Count of notice channels before any push, which must not change.
		int notices = g().getExtraContactList().size();
		// No extras, empty text, text that is not JSON, and an extras type of 1000 when received,
		// plus "{}" and type 4000 when opened: none may store a notice or start an activity.
		push(RECEIVED, "hello", null);
		push(RECEIVED, "hello", "");
		push(RECEIVED, "hello", "not json");
		push(RECEIVED, "hello", "{\"type\":1000}");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "hello", "{}");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "hello", "{\"type\":4000}");
		assertTrue(InviteMessgeDao.getInstance().getMessagesList().isEmpty());
		assertEquals(notices, g().getExtraContactList().size());
		assertNull(startedFromPush());
	}

	@Test
	public void todayNewGroupsSearchAndJoin() throws Exception {
		account("Ann");
		MainActivity main = mainOn(R.id.btn_container_2);
		assertEquals("新群", text(main, R.id.titlebar_right));
		main.findViewById(R.id.titlebar_right).performClick();
		TodayNewGroupsActivity today = next(main, TodayNewGroupsActivity.class);
		final ListView list = (ListView) today.findViewById(R.id.list);
		// The adapter is only set once the group list has loaded, and the progress bar is then
		// hidden.
		waitFor("groups", () -> list.getAdapter() != null);
		assertEquals(View.INVISIBLE, today.findViewById(R.id.progressBar).getVisibility());
		assertEquals("我们聚会吧官方群", text(row(list, 0), R.id.name));
		((EditText) today.findViewById(R.id.query)).setText("没有这个群");
		waitFor("no match", () -> list.getAdapter().getCount() == 0);
		((EditText) today.findViewById(R.id.query)).setText("我们");
		waitFor("match", () -> list.getAdapter().getCount() == 1);

		tap(list, 0);
		GroupSimpleDetailActivity detail = next(today, GroupSimpleDetailActivity.class);
		assertEquals("我们聚会吧官方群", text(detail, R.id.name));
		Button join = (Button) detail.findViewById(R.id.btn_add_to_group);
		assertTrue(join.isEnabled());
		// Joining must show the joined toast and make group "1001" available from EMGroupManager.
		join.performClick();
		assertEquals("已加入群聊", ShadowToast.getTextOfLatestToast());
		EMGroup group = EMGroupManager.getInstance().getGroup("1001");
		assertEquals("我们聚会吧官方群", group.getGroupName());
		// a group one is in can't be joined again
		tap(list, 0);
		detail = next(today, GroupSimpleDetailActivity.class);
		assertFalse(detail.findViewById(R.id.btn_add_to_group).isEnabled());
	}
}
