/*
 * Drives the Mine tab and the screens it opens end to end, by clicking views, building each next
 * screen from the intent the previous one started, and checking both the UI and the server's
 * replies. The mine helper sets up a fresh logged-in user, keeps the login password "secret1" and
 * opens the Mine tab, which every test starts from. Screens that answer with a result do not
 * deliver it by themselves here, so each test hands the finished screen's result code and intent
 * back to its caller with receiveResult. Coin totals are read back from userInfo, and the numbers
 * assume a new account starts with 50 coins.
 */
package com.tellelin.sns.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tellelin.framework.WebViewGiftActivity;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.PhotoActivity;
import com.tellelin.sns.activity.PhotoNextActivity;
import com.tellelin.sns.activity.SelectTextOrVioceActivity;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;

/** Jobs 49 to 58: the Mine tab (SettingFragment) and the screens it opens. */
public class MineJobsTest extends AppTest {

	/** A new user logged in with the given password kept as the login keeps it, on the Mine tab. */
	private MainActivity mine(String nick) throws Exception {
		// The password is kept on this start screen before MainActivity is built, so every
		// password dialog below compares what is typed against "secret1".
		Activity start = screen();
		newUser(start, nick);
		SharedPreferencesUtils.keepPwd(start, "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fourth bottom button is the Mine tab; its fragment loads asynchronously, so the wait
		// below polls until the My posts row exists.
		main.findViewById(R.id.btn_container_4).performClick();
		waitFor("Mine tab", () -> main.findViewById(R.id.rl_mydt) != null);
		return main;
	}

	/**
	 * Reads the current user's gold_coin from a fresh userInfo reply rather than from the UI, so
	 * it reflects what the server actually credited.
	 */
	private static int coins(Activity activity) throws Exception {
		return call(l -> g().userInfo(new AQuery(activity), me(), l)).getJSONObject("data").getInt("gold_coin");
	}

	/**
	 * Fills one field of a dialog and presses its OK button, which is how every password and
	 * amount dialog in these tests is answered.
	 */
	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so a switch's on/off
	 * state can be compared against R.drawable ids.
	 */
	private static int drawable(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myPostsListOpenAndDelete() throws Exception {
		// Two posts are made, so the grid should show two cells with the newest first.
		MainActivity main = mine("poster");
		post(main, "first");
		post(main, "second");
		main.findViewById(R.id.rl_mydt).performClick();
		MyDynamicActivity posts = next(main, MyDynamicActivity.class);
		GridView grid = ((PullToRefreshGridView) posts.findViewById(R.id.mydt_listview)).getRefreshableView();
		waitFor("my posts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		// Position 0 is the newest post, "second", which is why the detail screen must receive
		// that Dynamic.
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(posts).getNextStartedActivity();
		assertEquals(TucaoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("second", ((Dynamic) open.getSerializableExtra("dynamic")).getText());

		// The delete icon sits inside the row view, so the row is fetched and its own button is
		// clicked, followed by the confirm dialog's OK.
		View row = row(grid, 0);
		row.findViewById(R.id.img_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		waitFor("row removed", () -> grid.getAdapter().getCount() == 1);
		assertEquals("first", ((Dynamic) grid.getAdapter().getItem(0)).getText());
		// Besides the adapter, the server list is queried directly to show that the delete reached
		// the backend and left only "first".
		JSONArray left = call(l -> g().mydynamic(new AQuery(main), me(), "", "", "", l)).getJSONArray("data");
		assertEquals(1, left.length());
		assertEquals("first", left.getJSONObject(0).getString("text"));
	}

	@Test
	public void postWrittenFromMyPostsIsListedOnReturn() throws Exception {
		MainActivity main = mine("writer");
		main.findViewById(R.id.rl_mydt).performClick();
		MyDynamicActivity posts = next(main, MyDynamicActivity.class);
		GridView grid = ((PullToRefreshGridView) posts.findViewById(R.id.mydt_listview)).getRefreshableView();
		// The title bar's right button starts the compose flow for a result, which is why the
		// intent is taken from getNextStartedActivityForResult.
		posts.findViewById(R.id.titlebar_right_btn).performClick();
		Intent edit = shadowOf(posts).getNextStartedActivityForResult().intent;
		SelectTextOrVioceActivity select = Robolectric.buildActivity(SelectTextOrVioceActivity.class, edit).setup().get();
		select.findViewById(R.id.btn_text).performClick();
		PhotoActivity write = next(select, PhotoActivity.class);
		((EditText) write.findViewById(R.id.edit_tv)).setText("新写的");
		write.findViewById(R.id.tv_title_right).performClick();
		PhotoNextActivity preview = next(write, PhotoNextActivity.class);
		// both screens between hand the result on to My posts
		assertTrue((write.getIntent().getFlags() & preview.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// Publishing is only pressed once the prepared picture file has content and no progress
		// dialog is still showing.
		waitFor("matched picture", () -> FileUtils.getPhotoFile().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		preview.findViewById(R.id.tv_title_right).performClick();
		waitForToast("发布成功");
		// Because the result is forwarded, the preview's result code is the one My posts receives,
		// and on it the grid reloads and lists the new post.
		shadowOf(posts).receiveResult(edit, shadowOf(preview).getResultCode(), null);
		waitFor("new post listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
	}

	@Test
	public void myPostDeletedFromARowBoundBeforeAnEarlierDelete() throws Exception {
		MainActivity main = mine("twice");
		post(main, "first");
		post(main, "second");
		post(main, "third");
		main.findViewById(R.id.rl_mydt).performClick();
		MyDynamicActivity posts = next(main, MyDynamicActivity.class);
		GridView grid = ((PullToRefreshGridView) posts.findViewById(R.id.mydt_listview)).getRefreshableView();
		// Three posts give positions 0 newest ("third") to 2 oldest ("first").
		waitFor("my posts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Both rows are drawn before either delete answers, as when two are confirmed in a row.
		View newest = row(grid, 0), oldest = row(grid, 2);
		newest.findViewById(R.id.img_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor("newest removed", () -> grid.getAdapter().getCount() == 2);
		// After the first delete the oldest post moves from position 2 to 1, yet the stale row
		// view captured earlier must still delete "first", leaving only "second".
		oldest.findViewById(R.id.img_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor("oldest removed", () -> grid.getAdapter().getCount() == 1);
		assertEquals("second", ((Dynamic) grid.getAdapter().getItem(0)).getText());
	}

	@Test
	public void privacyLockTurnedOnInSettingsGuardsMyPostsUntilTurnedOff() throws Exception {
		MainActivity main = mine("locker");
		// On: settings (the title bar's right button on Mine) asks for the login password.
		main.findViewById(R.id.titlebar_right).performClick();
		// The settings screen is built from the intent Mine started, so its result can be passed
		// back to Mine afterwards.
		Intent settings = shadowOf(main).getNextStartedActivity();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
		set.findViewById(R.id.img_secretKey).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		type(ask, R.id.et_password, "wrong1");
		waitForToast("密码错误");
		// A wrong password leaves the dialog open for another try.
		assertTrue(ask.isShowing());
		type(ask, R.id.et_password, "secret1");
		assertFalse(ask.isShowing());
		// After the right password, the lock switch shows the on icon.
		assertEquals(R.drawable.on_btn, drawable(set, R.id.img_secretKey));
		set.finish();
		// Mine only learns that the lock changed when it receives the settings screen's result.
		shadowOf(main).receiveResult(settings, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

		// My posts now asks first; only the right password opens them.
		main.findViewById(R.id.rl_mydt).performClick();
		// With the lock on, tapping My posts starts nothing and shows a password dialog instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog lock = ShadowDialog.getLatestDialog();
		// Clears the toasts recorded so far, so the wrong-password toast seen in settings cannot
		// satisfy the wait below.
		ShadowToast.reset();
		type(lock, R.id.et_password, "wrong1");
		waitForToast("密码错误");
		assertNull(shadowOf(main).getNextStartedActivity());
		type(lock, R.id.et_password, "secret1");
		next(main, MyDynamicActivity.class);

		// Off again: settings asks for the password once more (a cancelled ask leaves it on), and
		// my posts open directly.
		main.findViewById(R.id.titlebar_right).performClick();
		settings = shadowOf(main).getNextStartedActivity();
		set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
		set.findViewById(R.id.img_secretKey).performClick();
		// Cancelling the first ask must leave the lock on, so the switch is tapped again to get a
		// fresh dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		set.findViewById(R.id.img_secretKey).performClick();
		ask = ShadowDialog.getLatestDialog();
		assertEquals("关闭密码访问", text(ask, R.id.menu_text));
		type(ask, R.id.et_password, "secret1");
		assertEquals(R.drawable.off_btn, drawable(set, R.id.img_secretKey));
		set.finish();
		shadowOf(main).receiveResult(settings, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		main.findViewById(R.id.rl_mydt).performClick();
		next(main, MyDynamicActivity.class);
	}

	/**
	 * Opens the task centre from Mine and waits until the first reward label has text, meaning the
	 * server's task list has arrived.
	 */
	private MytaskActivity taskCentre(MainActivity main) {
		main.findViewById(R.id.rl_mytask).performClick();
		MytaskActivity tasks = next(main, MytaskActivity.class);
		waitFor("task list", () -> text(tasks, R.id.task_jindou).length() > 0);
		return tasks;
	}

	/** The task screen that row of the task centre opens, showing its reward. */
	private static <T extends Activity> T task(MytaskActivity tasks, int row, Class<T> type, String reward) {
		// Tapping a task-centre row opens that task's own screen, whose reward line is checked
		// before it is returned.
		tasks.findViewById(row).performClick();
		T screen = next(tasks, type);
		assertEquals(reward, text(screen, R.id.tv_gold));
		return screen;
	}

	@Test
	public void taskCentreShowsTheServersRewards() throws Exception {
		MytaskActivity tasks = taskCentre(mine("tasker"));
		int[] rows = { R.id.task_jindou, R.id.weibo__jindou, R.id.weixin_jindou, R.id.ziliao_jindou, R.id.start_jindou,
				R.id.party_jindou, R.id.xinbo_jindou, R.id.friend_jindou };
		// Rewards are listed in the same order as the rows above, so gold[i] is the label expected
		// on rows[i].
		String[] gold = { "10", "20", "20", "30", "50", "20", "20", "20" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(gold[i] + "金币", text(tasks, rows[i]));
		}
	}

	@Test
	public void dailySignInPaysOnceADay() throws Exception {
		MainActivity main = mine("signer");
		MytaskActivity tasks = taskCentre(main);
		SigTaskActivity sig = task(tasks, R.id.re_sig, SigTaskActivity.class, "签到可获得10金币");
		sig.findViewById(R.id.signBtn).performClick();
		waitForToast("签到成功！");
		assertFalse(sig.findViewById(R.id.signBtn).isEnabled());
		// The sign-in screen sets result code 20, and the task centre marks the sign-in row done
		// only when it receives that code.
		assertEquals(20, shadowOf(sig).getResultCode());
		shadowOf(tasks).receiveResult(sig.getIntent(), 20, shadowOf(sig).getResultIntent());
		assertEquals("已完成", text(tasks, R.id.task_jindou));
		// 50 starting coins plus the 10 for signing in gives 60.
		assertEquals(60, coins(main));

		// Opened again the same day: done, and the button can't be pressed.
		MytaskActivity again = taskCentre(main);
		assertEquals("已完成", text(again, R.id.task_jindou));
		again.findViewById(R.id.re_sig).performClick();
		SigTaskActivity done = next(again, SigTaskActivity.class);
		assertEquals("已领取", text(done, R.id.signBtn));
		assertFalse(done.findViewById(R.id.signBtn).isEnabled());
	}

	@Test
	public void profileRewardNeedsACompleteProfileAndPaysOnce() throws Exception {
		MainActivity main = mine("profiler");
		MytaskActivity tasks = taskCentre(main);
		PerfectZiliaoActivity perfect = task(tasks, R.id.re_perfect, PerfectZiliaoActivity.class, "完善资料可获得30金币");
		perfect.findViewById(R.id.getGold).performClick();
		// With an incomplete profile the reward is refused and the button stays enabled for a
		// later try.
		waitForToast("请先完善个人资料");
		assertTrue(perfect.findViewById(R.id.getGold).isEnabled());

		// Filling every profile field on the server is what makes the second claim succeed.
		call(l -> g().saveProfile(new AQuery(main), "1990-01-01", "profiler", "爱聚会", "设计师", "某公司", "某大学", "桌游", "三里屯",
				l));
		perfect.findViewById(R.id.getGold).performClick();
		waitForToast("领取成功！");
		assertEquals(60, shadowOf(perfect).getResultCode());
		shadowOf(tasks).receiveResult(perfect.getIntent(), 60, shadowOf(perfect).getResultIntent());
		assertEquals("已完成", text(tasks, R.id.ziliao_jindou));
		// 50 starting coins plus the 30 profile reward gives 80.
		assertEquals(80, coins(main));

		// Once done, the row no longer opens the task screen and only shows a toast.
		tasks.findViewById(R.id.re_perfect).performClick();
		waitForToast("已完成！");
		assertNull(shadowOf(tasks).getNextStartedActivity());
	}

	@Test
	public void sharingToWeiboAndMomentsEarnsCoins() throws Exception {
		MainActivity main = mine("sharer");
		MytaskActivity tasks = taskCentre(main);
		tasks.findViewById(R.id.shareWeibo).performClick();
		waitFor("Weibo share", () -> "已完成".equals(text(tasks, R.id.weibo__jindou)));
		// The share success toast is checked after the row changes, because the row updating is
		// what the wait watches.
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		tasks.findViewById(R.id.shareWeixin).performClick();
		waitFor("Moments share", () -> "已完成".equals(text(tasks, R.id.weixin_jindou)));
		// 50 starting coins plus 20 for each of the two shares gives 90.
		assertEquals(90, coins(main));
	}

	@Test
	public void accountShowsBalanceAndPagedRecordsAndTakesWithdrawals() throws Exception {
		MainActivity main = mine("earner");
		String me = me();
		// Twelve credits of 10 give a balance of 120.00 and two pages, since the first page holds
		// 10 records.
		for (int i = 1; i <= 12; i++) {
			server.credit(me, 10, "活动报名收入:" + i);
		}
		main.findViewById(R.id.rl_myOrderList).performClick();
		PersonAccountActivity account = next(main, PersonAccountActivity.class);
		ListView list = (ListView) account.findViewById(R.id.list);
		waitFor("first page", () -> list.getAdapter().getCount() == 10);
		assertEquals("120.00", text(account, R.id.tv_balance));
		View row = row(list, 0);
		// Records are listed newest first, so the top row is the twelfth credit.
		assertEquals("活动报名收入:12", text(row, R.id.tv_content));
		assertEquals("+10.00", text(row, R.id.tv_money));

		// Scrolling to the last row loads the rest.
		account.onScroll(list, 0, 10, 10);
		account.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("next page", () -> list.getAdapter().getCount() == 12);
		assertEquals("活动报名收入:1", text(row(list, 11), R.id.tv_content));

		// Withdrawal: no amount stays in the dialog, more than the balance is refused, then one passes.
		account.findViewById(R.id.rel_apply).performClick();
		Dialog apply = ShadowDialog.getLatestDialog();
		// An empty amount shows a toast and keeps the dialog open.
		type(apply, R.id.et_num, "");
		waitForToast("请输入提款金额");
		assertTrue(apply.isShowing());
		// 500 is more than the 120.00 balance, so it is refused.
		type(apply, R.id.et_num, "500");
		waitForToast("余额不足");
		account.findViewById(R.id.rel_apply).performClick();
		// 20 passes, leaving 120.00 - 20 = 100.00, and the withdrawal becomes the newest record,
		// pending review.
		type(ShadowDialog.getLatestDialog(), R.id.et_num, "20");
		waitForToast("提款申请提交成功,请耐心等待系统审核.");
		JSONObject now = call(l -> g().account(new AQuery(main), "", l));
		assertEquals("100.00", now.getString("money"));
		assertEquals("提款申请(审核中)", now.getJSONArray("data").getJSONObject(0).getString("content"));
	}

	@Test
	public void greetingCardSharesThePageShown() throws Exception {
		MainActivity main = mine("carder");
		main.findViewById(R.id.rl_hk).performClick();
		WebViewGiftActivity cards = next(main, WebViewGiftActivity.class);
		assertEquals("赠送贺卡", text(cards, R.id.titlebar_title));
		WebView wv = (WebView) cards.findViewById(R.id.wv_c);
		assertEquals("http://www.greetings.example/hk", shadowOf(wv).getLastLoadedUrl());
		// A link followed inside the page must load in the same WebView, so the card shared later
		// is the one now shown.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.greetings.example/hk/birthday");
		assertEquals("http://www.greetings.example/hk/birthday", shadowOf(wv).getLastLoadedUrl());

		cards.findViewById(R.id.titlebar_right).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the share sheet goes to WeChat Moments, as the logged message checked below
		// shows.
		shadowOf(sheet).clickOnItem(2);
		waitForToast("分享成功.");
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareSDK");
		String shared = shares.get(shares.size() - 1).msg;
		assertTrue(shared, shared.startsWith("share to WechatMoments") && shared.endsWith("http://www.greetings.example/hk/birthday"));
		// the card's picture is served
		String[] words = shared.split(" ");
		assertEquals(Global.HOST + "/Public/images/gift/gift.png", words[words.length - 2]);
		// 0x89 is the first byte of the PNG signature, so the URL serves real image data for
		// gift.png.
		assertEquals((byte) 0x89, bytes(words[words.length - 2])[0]);
	}

	@Test
	public void feedbackNeedsTextAndReachesTheServer() throws Exception {
		MainActivity main = mine("critic");
		main.findViewById(R.id.re_userfeedback).performClick();
		UserFeedbackactivity feedback = next(main, UserFeedbackactivity.class);
		EditText edit = (EditText) feedback.findViewById(R.id.edit);
		// Text made only of spaces counts as empty: a toast is shown and the screen stays open.
		edit.setText("   ");
		feedback.findViewById(R.id.titlebar_right).performClick();
		waitForToast("说点什么呀");
		assertFalse(feedback.isFinishing());

		edit.setText("希望增加夜间模式");
		feedback.findViewById(R.id.titlebar_right).performClick();
		waitFor("feedback sent", () -> feedback.isFinishing());
		// Takes the newest entry the test server recorded, which must carry this user and the
		// typed text.
		Map<String, Object> last = server.feedback().get(server.feedback().size() - 1);
		assertEquals(me(), last.get("user"));
		assertEquals("希望增加夜间模式", last.get("text"));
	}

	@Test
	public void updateCheckSaysTheVersionIsLatest() throws Exception {
		MainActivity main = mine("updater");
		main.findViewById(R.id.rl_checkversion).performClick();
		// The update check only needs to report that the current version is the latest.
		waitForToast("当前版本已经是最新版本.");
	}
}
