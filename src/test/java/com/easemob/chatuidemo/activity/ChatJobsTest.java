/*
 * Drives the chat screens as a user would and checks what each one shows. Accounts come from
 * AppTest.account, which logs the last user out, makes a new one and logs it in to chat, so the
 * account made last is the one acting. Each step starts the next screen with AppTest.next, from
 * the intent the previous screen started. The final checks switch back to the first account to see
 * what it received.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMContact;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.AddFriendActivity;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.acts.ChatHistoryActivity;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.acts.PersonSpaceActivity;
import com.tellelin.sns.acts.SocialJobsTest;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;

/** Job 24: one-to-one chat from a post, a poster's page, a space and the message list. */
public class ChatJobsTest extends AppTest {

	/** The message list's position of that user's entry, -1 if none. */
	private static int entry(ListView list, String user) {
		// Walks the adapter as set on the list and casts each item to EMContact, so the list must
		// hold only contacts; callers pass the result straight to row, so a user with no entry
		// fails there.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((EMContact) list.getAdapter().getItem(i)).getUsername().equals(user)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void textAndVoiceSentFromAPostAndItsPosterAreKeptAndReachThePosterAtLogin() throws Exception {
		Activity activity = screen();
		// Order matters: the post is sent while the poster is logged in, and the talker is made
		// last, so the talker is the one who sends the messages.
		String poster = account(activity, "发帖人", true);
		Dynamic post = post(activity, "来聊天");
		String talker = account(activity, "搭话的", true);

		TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class,
				new Intent().putExtra("dynamic", post)).setup().get();
		// On someone else's post, ll_4 opens a chat with the poster, and the chat title shows the
		// poster's nick.
		detail.findViewById(R.id.ll_4).performClick();
		ChatActivity chat = next(detail, ChatActivity.class);
		assertEquals("发帖人", text(chat.getWindow().getDecorView(), R.id.name));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("你好", text(row(list, 0), R.id.tv_chatcontent));

		// The second chat is opened from the poster's page on the same detail screen; its list
		// still holds the text sent before, so the voice message is row 1.
		detail.findViewById(R.id.titlebar_right_img).performClick();
		AddFriendActivity page = next(detail, AddFriendActivity.class);
		page.findViewById(R.id.lin_liaotian).performClick();
		ChatActivity again = next(page, ChatActivity.class);
		View speak = again.findViewById(R.id.btn_press_to_speak);
		touch(speak, MotionEvent.ACTION_DOWN);
		// Holding the button for just over a second records a voice message whose row shows a
		// length of 1.
		Thread.sleep(1100);
		touch(speak, MotionEvent.ACTION_UP);
		list = (ListView) again.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1\"", text(row(list, 1), R.id.tv_length));

		// Switching logs the talker out and the poster back in. Building MainActivity then logs
		// chat in as the poster, and the talker shows up among the temporary contacts.
		switchTo(activity, poster);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the talker kept", () -> Global.getInstance().getTempContactList().containsKey(talker));
		main.findViewById(R.id.titlebar_left_btn).performClick();
		ChatHistoryActivity history = next(main, ChatHistoryActivity.class);
		ListView entries = (ListView) history.findViewById(R.id.list);
		int position = entry(entries, talker);
		View entry = row(entries, position);
		assertEquals("搭话的", text(entry, R.id.name));
		assertEquals("[语音]", text(entry, R.id.message));
		// Two unread messages, the text and the voice; the entry's message line shows the later
		// one, the voice label.
		assertEquals("2", text(entry, R.id.unread_msg_number));
		// performItemClick takes the row, its position and its id; the position serves as the id
		// here.
		entries.performItemClick(entry, position, position);
		ChatActivity received = next(history, ChatActivity.class);
		list = (ListView) received.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("你好", text(row(list, 0), R.id.tv_chatcontent));
	}

	@Test
	public void chatWithOneselfIsRefused() throws Exception {
		Activity activity = screen();
		String self = account(activity, "自己", true);
		TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class,
				new Intent().putExtra("dynamic", post(activity, "我的动态"))).setup().get();
		detail.findViewById(R.id.ll_4).performClick();
		// On one's own post, ll_4 starts no activity at all.
		assertNull(shadowOf(detail).getNextStartedActivity());

		PersonSpaceActivity space = SocialJobsTest.space(self);
		space.findViewById(R.id.ll_2).performClick();
		// From one's own space, ll_2 still opens a chat, and the message sent there makes an entry
		// for oneself in the message list, which the next check uses.
		ChatActivity chat = next(space, ChatActivity.class);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("自言自语");
		chat.findViewById(R.id.btn_send).performClick();

		ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
		ListView entries = (ListView) history.findViewById(R.id.list);
		int position = entry(entries, self);
		entries.performItemClick(row(entries, position), position, position);
		// Only tapping that list entry is refused, with a toast, and no chat activity starts from
		// it.
		waitForToast("不能和自己聊天");
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
