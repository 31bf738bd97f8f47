/*
 * Checks what the application sets up when it starts, and how the welcome screen behaves at
 * launch: with nothing saved, without network, with a saved Weibo login, and with a saved phone
 * and password. Saved logins are written with SharedPreferencesUtils before a WelcomeActivity is
 * built, since the screen reads them while starting. mainAfter then waits for it to hand over to
 * the main screen.
 */
package com.tellelin.sns.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

/** Jobs 1 and 2: start-up (image loader, chat notices, network receiver) and launch with auto-login. */
public class StartTest extends AppTest {

	@Test
	public void startUpPreparesTheApp() {
		// The manifest's application class must be Global, and start-up must already have
		// initialised the image loader and registered a receiver for connectivity changes.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
		assertNotNull(Global.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
	}

	@Test
	public void chatMessageIsNotifiedWithTheAppsTexts() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A registered, chat-logged-in user must exist for the incoming message to be addressed to
		// me().
		newUser(welcome, "notified");
		chatLogIn();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setReceipt(me());
		// The sender's nick travels as a message attribute; the notice text and the chat intent
		// both take it from there, while userId is the sender code u1.
		message.setAttribute("nick", "小李");
		message.addBody(new TextMessageBody("你好"));
		EMChatManager.sendFrom("u1", message);
		NotificationManager nm = (NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("我们聚会吧", shadowOf(n).getContentTitle());
		assertEquals("小李 发来了一条消息.", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("u1", open.getStringExtra("userId"));
		assertEquals("小李", open.getStringExtra("nick"));
	}

	@Test
	public void launchWithoutSavedLoginLeavesTheButtons() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor("update check", new Condition() {
			public boolean holds() {
				return true;
			}
		});
		// With no saved login, the welcome screen keeps its login button and starts nothing.
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.LoginBtn).getVisibility());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void launchWithoutNetworkOnlyToasts() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network is made the active one and a phone and login type are
		// saved, so launch would try to log in but must stop at the network toast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		SharedPreferencesUtils.keepUser(RuntimeEnvironment.getApplication(), "13900009999");
		SharedPreferencesUtils.keepLoginType(RuntimeEnvironment.getApplication(), "ttqjh");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitForToast(welcome.getString(R.string.network_isnot_available));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void launchWithSavedWeiboLoginSignsInAgain() {
		// Only the login type is saved; the Weibo path signs in without a stored phone, and the
		// new user's name gets the 微博用户 prefix.
		SharedPreferencesUtils.keepLoginType(RuntimeEnvironment.getApplication(), "wb");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		mainAfter(welcome);
		assertTrue(Global.getUserInstance().getUser_name().startsWith("微博用户"));
	}

	@Test
	public void launchWithSavedPasswordLoginOpensMain() throws Exception {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The first welcome screen only hosts registration. The second starts from the saved
		// phone, password and type, and must reach main logged in to chat as the same user.
		String phone = newUser(first, "auto");
		SharedPreferencesUtils.keepUser(first, phone);
		SharedPreferencesUtils.keepPwd(first, "secret1");
		SharedPreferencesUtils.keepLoginType(first, "ttqjh");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity main = mainAfter(welcome);
		assertEquals(me(), EMChatManager.getInstance().getCurrentUser());
		assertNotNull(MainActivity.getInstance());
		assertFalse(main.isFinishing());
	}
}
