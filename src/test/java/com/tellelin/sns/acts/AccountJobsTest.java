/*
 * Drives the account screens end to end under Robolectric: registration, password and third-party
 * login, password recovery, the agreement and about pages, the main tabs, and the forced logout on
 * a login conflict. Each test builds real activities, types into fields and clicks views, then
 * follows the activity each screen starts, using helpers inherited from AppTest. Steps that go to
 * the server are awaited by polling with waitFor or waitForToast. Dialogs and activity results are
 * driven through Robolectric shadows, and the main looper is idled after dialog clicks so their
 * callbacks have run before any assertion. The result of a login is checked in three places:
 * Global's user, the chat manager's current user and SharedPreferencesUtils.
 */
package com.tellelin.sns.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.easemob.chat.EMChatManager;
import com.tellelin.framework.WebViewActivity;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.User;
import com.tellelin.ttqjh.R;

/** Jobs 3-8: register, password and third-party login, password recovery, agreement/about, conflict; and MainActivity's tabs. */
public class AccountJobsTest extends AppTest {
	/**
	 * Static, so one counter serves every test in this class within a JVM run, and each newPhone
	 * call yields a number not used before in that run.
	 */
	private static int phones;

	/**
	 * findViewById returns null for an id that is not in the current layout, so a wrong id fails
	 * here with a NullPointerException. performClick runs the listener synchronously.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Expected toast texts are read from the app's string resources, so the assertions follow the
	 * resources rather than copies of the text.
	 */
	private static String toastOf(Activity a, int res) {
		return a.getString(res);
	}

	/**
	 * Puts bytes at the path FileUtils.getPhotoFile() returns, as the camera app would have before
	 * RESULT_OK is delivered. The leading 0x89 is the byte the registration test later reads back
	 * from the uploaded head image.
	 */
	private static void writePhoto() throws Exception {
		FileOutputStream out = new FileOutputStream(FileUtils.getPhotoFile());
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
	}

	/**
	 * With the "\A" delimiter, next() returns the whole stream as one token. An empty response
	 * body makes next() throw NoSuchElementException.
	 */
	private static String page(String url) throws Exception {
		java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		String text = in.next();
		in.close();
		return text;
	}

	/**
	 * The counter is incremented before formatting, so the first call returns "13800000001" and
	 * the tenth "13800000010". Past 9999 the suffix grows beyond four digits and the number gets
	 * longer.
	 */
	private static String newPhone() {
		return "1380000" + String.format("%04d", ++phones);
	}

	@Test
	public void registerThroughThreeScreensOpensMain() throws Exception {
		// setup() runs create, start and resume, so the views exist and their listeners are set
		// before any click.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.registerBtn);
		RegActivity reg = next(welcome, RegActivity.class);
		// Final so the anonymous Condition below can read it.
		final String phone = newPhone();
		type(reg, R.id.et_username, phone);
		type(reg, R.id.et_email, phone + "@mail.example");
		type(reg, R.id.et_password, "secret1");
		type(reg, R.id.et_repassword, "secret1");
		click(reg, R.id.cb_disclaimer);
		// A valid form makes RegActivity finish itself while it starts the phone confirmation
		// screen.
		click(reg, R.id.titlebar_right);
		assertTrue(reg.isFinishing());
		PhoneConfirmActivity confirm = next(reg, PhoneConfirmActivity.class);
		// The SMS step is asynchronous, so this polls until a code has been recorded for this
		// phone number.
		waitFor("SMS code", new Condition() {
			public boolean holds() {
				return SMSSDK.lastCodeFor(phone) != null;
			}
		});
		String code = SMSSDK.lastCodeFor(phone);
		// Types a code that is sure to differ from the real one: when the real code is "0000" it
		// types "1111", otherwise "0000". The screen must reject it with a toast and stay open.
		type(confirm, R.id.edit_phone, code.equals("0000") ? "1111" : "0000");
		click(confirm, R.id.btn_ok);
		waitForToast("请输入正确的验证码");
		assertFalse(confirm.isFinishing());
		type(confirm, R.id.edit_phone, code);
		click(confirm, R.id.btn_ok);
		waitForToast("验证通过");
		RegNextActivity regNext = next(confirm, RegNextActivity.class);

		type(regNext, R.id.et_nickname, "小明");
		click(regNext, R.id.et_birthday);
		// DatePicker months start at zero, so (1990, 2, 7) is 7 March 1990. The field shows it
		// without padding as "1990-3-7", while the saved user holds the padded "1990-03-07".
		DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
		picker.updateDate(1990, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's date callback has filled the field before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-3-7", ((EditText) regNext.findViewById(R.id.et_birthday)).getText().toString());
		click(regNext, R.id.rb_female);
		click(regNext, R.id.iv_takepic);
		// The camera request is taken first, and the photo file is written before that result is
		// delivered, so the file exists when RegNextActivity handles RESULT_OK.
		Intent camera = shadowOf(regNext).getNextStartedActivityForResult().intent;
		writePhoto();
		shadowOf(regNext).receiveResult(camera, Activity.RESULT_OK, null);
		// Both results are delivered with null data, so the screen has to carry on from the photo
		// file rather than from any returned extras.
		Intent crop = shadowOf(regNext).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(regNext).receiveResult(crop, Activity.RESULT_OK, null);
		click(regNext, R.id.btn_reg);
		mainAfter(regNext);
		User me = Global.getUserInstance();
		assertEquals("小明", me.getUser_name());
		assertEquals("1990-03-07", me.getBirthday());
		// Ticking rb_female must result in gender "2" on the saved user.
		assertEquals("2", me.getGender());
		assertEquals(me.getUser(), EMChatManager.getInstance().getCurrentUser());
		// Reads the head image back through the URL the server returned; its first byte must be
		// the 0x89 that writePhoto wrote.
		InputStream head = new URL(me.getHead_image()).openStream();
		assertEquals(0x89, head.read());
		head.close();
		assertEquals(phone, SharedPreferencesUtils.readUser(regNext));
		assertEquals("secret1", SharedPreferencesUtils.readPwd(regNext));
	}

	@Test
	public void registrationChecksEachShowTheirToast() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// Each row breaks exactly one rule and passes all the checks before it, so the toast shows
		// which check fired. "12345" is too short a phone number, "abc12" is one character short
		// of the minimum password length, and tick "0" leaves the disclaimer unticked.
		String[][] cases = { // phone, email, password, repeat, tick, toast
				{ "", "", "secret1", "secret1", "1", toastOf(reg, R.string.reg_usrnull) },
				{ "13800001234", "bad@", "secret1", "secret1", "1", "请填写正确的邮箱" },
				{ "12345", "", "secret1", "secret1", "1", toastOf(reg, R.string.reg_usrinvalid) },
				{ "13800001234", "", "", "", "1", toastOf(reg, R.string.reg_pwdnull) },
				{ "13800001234", "", "abc12", "abc12", "1", toastOf(reg, R.string.reg_pmin) },
				{ "13800001234", "", "secret1", "secret2", "1", toastOf(reg, R.string.reg_pwddismatch) },
				{ "13800001234", "", "secret1", "secret1", "0", toastOf(reg, R.string.reg_accept) } };
		for (String[] c : cases) {
			type(reg, R.id.et_username, c[0]);
			type(reg, R.id.et_email, c[1]);
			type(reg, R.id.et_password, c[2]);
			type(reg, R.id.et_repassword, c[3]);
			((android.widget.CheckBox) reg.findViewById(R.id.cb_disclaimer)).setChecked("1".equals(c[4]));
			click(reg, R.id.titlebar_right);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			// No failing case may start the next screen.
			assertNull(shadowOf(reg).getNextStartedActivity());
		}

		// RegNextActivity is given the phone, email and password extras directly, skipping the two
		// earlier screens.
		Intent in = new Intent().putExtra("phone", newPhone()).putExtra("email", "").putExtra("password", "secret1");
		RegNextActivity regNext = Robolectric.buildActivity(RegNextActivity.class, in).setup().get();
		type(regNext, R.id.et_nickname, "");
		click(regNext, R.id.btn_reg);
		assertEquals(toastOf(regNext, R.string.regnext_nicheng), ShadowToast.getTextOfLatestToast());
		// 51 characters, one more than the 50 that is formatted into the expected length toast.
		StringBuilder longName = new StringBuilder();
		for (int i = 0; i < 51; i++) {
			longName.append('字');
		}
		type(regNext, R.id.et_nickname, longName.toString());
		click(regNext, R.id.btn_reg);
		assertEquals(String.format(toastOf(regNext, R.string.regnext_nicknamelength), 50), ShadowToast.getTextOfLatestToast());
		type(regNext, R.id.et_nickname, "小红");
		click(regNext, R.id.btn_reg);
		assertEquals(toastOf(regNext, R.string.regnext_birthday), ShadowToast.getTextOfLatestToast());
		// The birthday is typed in directly and no photo is taken, so the portrait check is the
		// one that must fire next. The checks run in this order: nickname, length, birthday,
		// portrait.
		type(regNext, R.id.et_birthday, "1990-1-1");
		click(regNext, R.id.btn_reg);
		assertEquals(toastOf(regNext, R.string.regnext_portrait), ShadowToast.getTextOfLatestToast());
		assertFalse(regNext.isFinishing());
	}

	@Test
	public void passwordLoginOpensMainOrShowsTheServerMessage() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		String phone = newUser(welcome, "pwd");
		click(welcome, R.id.LoginBtn);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, "wrong99");
		click(login, R.id.btn_login);
		// The login button is disabled while the request is in flight, and is enabled again,
		// together with the password field, once the server's error toast appears.
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		waitForToast("密码错误");
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertTrue(login.findViewById(R.id.et_password).isEnabled());
		assertFalse(login.isFinishing());

		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		mainAfter(login);
		// A password login is recorded as type "ttqjh", while the third-party test expects "qq"
		// and "wx".
		assertEquals("ttqjh", SharedPreferencesUtils.readLoginType(login));
		assertEquals(phone, SharedPreferencesUtils.readUser(login));
	}

	@Test
	public void thirdPartyLoginFromWelcomeAndLogin() {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.iv_loginqq);
		mainAfter(welcome);
		assertEquals("qq", SharedPreferencesUtils.readLoginType(welcome));
		// Kept so that a later QQ login can be checked to return the same account.
		String qqUser = me();
		assertTrue(Global.getUserInstance().getUser_name().startsWith("QQ用户"));

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_weixin);
		mainAfter(login);
		assertEquals("wx", SharedPreferencesUtils.readLoginType(login));
		assertTrue(Global.getUserInstance().getUser_name().startsWith("微信用户"));

		// The same QQ account logs in to the same user again.
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(again, R.id.btn_loginqq);
		// Waits for the login screen to finish rather than using mainAfter, since this step only
		// compares who ended up logged in.
		waitFor("QQ login again", new Condition() {
			public boolean holds() {
				return again.isFinishing();
			}
		});
		assertEquals(qqUser, me());
	}

	@Test
	public void passwordRecoveryChecksTheMailThenAsksTheServer() throws Exception {
		Activity any = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final String email = newPhone() + "@mail.example";
		final String phone = newPhone();
		final File head = picture("mail.png");
		// The account is created through Global.register directly rather than through the screens;
		// only the recovery screen is under test.
		call(l -> Global.getInstance().register(new AQuery(any), phone, email, "secret1", "mail", "1990-01-01", "1", head, l));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forget);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		// Snapshot of the server's outgoing mails. A badly formed address is rejected locally, an
		// unregistered one produces no mail, and only the registered address adds a mail at index
		// mails, addressed to it.
		int mails = server.mails().size();
		type(find, R.id.zhmm_e, "not-a-mail");
		click(find, R.id.zhmm_btn);
		assertEquals(toastOf(find, R.string.zhmm_buem), ShadowToast.getTextOfLatestToast());
		type(find, R.id.zhmm_e, "nobody@mail.example");
		click(find, R.id.zhmm_btn);
		waitForToast("该邮箱未注册");
		assertEquals(mails, server.mails().size());
		type(find, R.id.zhmm_e, email);
		click(find, R.id.zhmm_btn);
		waitForToast("success");
		assertEquals(email, ((java.util.Map<?, ?>) server.mails().get(mails)).get("to"));
	}

	@Test
	public void agreementAndAboutOpenInWebView() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		click(reg, R.id.useragreement);
		WebViewActivity agreement = next(reg, WebViewActivity.class);
		// Checks the URL that was loaded into the WebView, and separately fetches the real page to
		// check that it carries the expected heading.
		assertEquals(Global.URL_Register, shadowOf((android.webkit.WebView) agreement.findViewById(R.id.wv_c)).getLastLoadedUrl());
		assertTrue(page(Global.URL_Register).contains("用户协议"));

		newUser(reg, "about");
		MainActivity main = mainOn(R.id.btn_container_4);
		click(main, R.id.rl_about);
		WebViewActivity about = next(main, WebViewActivity.class);
		assertEquals(Global.URL_ABOUT, shadowOf((android.webkit.WebView) about.findViewById(R.id.wv_c)).getLastLoadedUrl());
		assertTrue(page(Global.URL_ABOUT).contains("关于我们"));
	}

	@Test
	public void mainOpensEachTab() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		newUser(welcome, "tabs");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tabs and titles are parallel arrays. iv_home comes last so the home title is checked
		// after the other four tabs.
		int[] tabs = { R.id.btn_container_1, R.id.btn_container_2, R.id.btn_container_3, R.id.btn_container_4, R.id.iv_home };
		String[] titles = { "最新活动", "吐槽", "我的空间", "我的", "我们聚会吧" };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			// The tab's own requests come back and are shown before the next tab opens.
			waitFor("tab " + titles[i], new Condition() {
				public boolean holds() {
					// Each tab's requests must all have completed before its title is read and the
					// next tab is clicked.
					return AjaxCallback.getActiveCount() == 0;
				}
			});
			assertEquals(titles[i], ((android.widget.TextView) main.findViewById(R.id.titlebar_title)).getText().toString());
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void loginElsewhereLogsOutToLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		newUser(welcome, "twice");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(EMChatManager.getInstance().getCurrentUser());
		// Simulates the chat server reporting a login elsewhere. The app must then start
		// MainActivity with the conflict extra, which is read from the application's started
		// activities.
		EMChatManager.loginOnAnotherDevice();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("conflict", false));
		// MainActivity is rebuilt with that intent, which must make it show the conflict dialog.
		MainActivity conflict = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(conflict.getString(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the positive button's handler has run before the started intent
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent toLogin = shadowOf(conflict).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK must be set on the intent to LoginActivity, and the chat login
		// must be cleared.
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}
}
