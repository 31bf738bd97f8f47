/*
 * Drives the people-nearby list, its filter screen, name search and another user's space through
 * Robolectric against the test backend held in server. Eleven accounts are made once and placed
 * along one line of latitude at growing longitude, so their distance from a viewer at LON, LAT
 * follows their index and the expected nearest-first order is simply the nearby array. Each test
 * makes fresh accounts with account, builds the screen it needs, waits on the main looper with
 * waitFor until network results arrive, and checks views, started intents, dialogs, toasts or what
 * server recorded.
 */
package com.tellelin.sns.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellelin.framework.MAsyncTask;
import com.tellelin.framework.ui.Click4DetailImageView;
import com.tellelin.framework.ui.ImageDetailActivity;
import com.tellelin.framework.ui.ImageDetailsActivity;
import com.tellelin.framework.ui.ZoomImageView;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.TitlePopup;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.entities.EaseUser;
import com.tellelin.sns.entities.User2;
import com.tellelin.sns.entities.Visitor;
import com.tellelin.sns.ui.PhotoGallery;
import com.tellelin.ttqjh.R;

/**
 * Jobs 25-33: people nearby and their filter, search by name, another user's space with its
 * photos, gifts, friend request, party invitation and report.
 */
public class SocialJobsTest extends AppTest {
	/** Located far from anyone else the tests make: 4 young women, 3 young men, 4 older women. */
	private static String[] nearby;
	/**
	 * The shared spot: account number i is placed at LON + 0.01 * (i + 1) and the viewer at LON
	 * itself.
	 */
	private static final double LON = 100.0, LAT = -50.0;

	/**
	 * Birth date whose year makes the shown age come out as age: in year Y, born(20) gives
	 * "(Y-20)-01-01", which the first test reads back as "20".
	 */
	private static String born(int age) {
		return (Calendar.getInstance().get(Calendar.YEAR) - age) + "-01-01";
	}

	private static void located(Activity activity) throws IOException {
		// Built only on the first call; being static, the eleven codes are reused by every later
		// test in this class instead of making more accounts.
		if (nearby == null) {
			String[] codes = new String[11];
			for (int i = 0; i < codes.length; i++) {
				// Index 0-3 get "2" and age 20, 4-6 get "1" and age 20, 7-10 get "2" and age 40;
				// the filter test relies on 0-3 being the only young "2" accounts. locate follows
				// each account so each gets its own spot, and step i + 1 keeps all of them off the
				// viewer's step 0.
				codes[i] = account(activity, "近" + i, i >= 4 && i < 7 ? "1" : "2", born(i < 7 ? 20 : 40), true);
				locate(activity, i + 1);
			}
			nearby = codes;
		}
	}

	private static void locate(Activity activity, int step) {
		// Moves east by 0.01 degree per step along the fixed latitude, so step 3 gives longitude
		// 100.03. call supplies the listener l that sendLocation reports to.
		call(l -> Global.getInstance().sendLocation(new AQuery(activity), LON + 0.01 * step, LAT, l));
	}

	/**
	 * Keeps only rows for accounts in nearby, in list order, so any other users the server returns
	 * do not disturb the order checks.
	 */
	private static List<String> nearbyShown(ListView list) {
		List<String> shown = new ArrayList<String>();
		for (Object row : rows(list)) {
			if (Arrays.asList(nearby).contains(((User2) row).getUser())) {
				shown.add(((User2) row).getUser());
			}
		}
		return shown;
	}

	/**
	 * Order matters: the eleven accounts must exist before the viewer is made and placed at step
	 * 0, and the screen is built last so its first request sees all of them.
	 */
	private NearMePersonActivity nearMe(Activity activity) throws IOException {
		located(activity);
		account(activity, "看附近", true);
		locate(activity, 0);
		return Robolectric.buildActivity(NearMePersonActivity.class).setup().get();
	}

	@Test
	public void peopleNearbyComeNearestFirstPageByPageAndOpenTheirSpace() throws IOException {
		NearMePersonActivity near = nearMe(screen());
		final ListView list = ((PullToRefreshListView) near.findViewById(R.id.lv_nearperson)).getRefreshableView();
		waitFor("first page", () -> rows(list).size() == 10);
		// With exactly ten rows, the whole first page is nearby[0..9], which checks both the page
		// size and nearest-first order.
		assertEquals(Arrays.asList(nearby).subList(0, 10), nearbyShown(list));
		// View and click positions here are one ahead of the data index: position 1 shows
		// nearby[0], named 近0 and aged 20.
		View row = row(list, 1);
		assertEquals("近0", text(row, R.id.tv_name));
		assertEquals("20", text(row, R.id.tv_age));

		near.requstDataSlideDown();
		waitFor("next page", () -> rows(list).size() > 10);
		// rows() counts data from 0 without that offset, so index 10 is the eleventh and farthest
		// account.
		assertEquals(nearby[10], ((User2) rows(list).get(10)).getUser());
		// paging on to the end says so
		ShadowToast.reset();
		// Keeps asking for pages until some toast appears; each round waits for either more rows
		// or the toast, so the loop ends exactly when the end-of-list message is shown. The reset
		// just above keeps an older toast from ending it at once.
		while (ShadowToast.getTextOfLatestToast() == null) {
			final int before = rows(list).size();
			near.requstDataSlideDown();
			waitFor("page or end", () -> rows(list).size() > before || ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("已加载全部内容.", ShadowToast.getTextOfLatestToast());

		// Click position 1 is nearby[0], the nearest account, whose code must travel as the
		// usercode extra.
		list.performItemClick(null, 1, 1);
		Intent space = shadowOf(near).getNextStartedActivity();
		assertEquals(PersonSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(nearby[0], space.getStringExtra("usercode"));
	}

	@Test
	public void theFilterFromTheTitleBarNarrowsPeopleNearby() throws IOException {
		NearMePersonActivity near = nearMe(screen());
		final ListView list = ((PullToRefreshListView) near.findViewById(R.id.lv_nearperson)).getRefreshableView();
		waitFor("first page", () -> rows(list).size() == 10);

		near.findViewById(R.id.titlebar_right).performClick();
		IntentForResult asked = shadowOf(near).getNextStartedActivityForResult();
		// The filter screen is started for a result with request code 3; the test builds it from
		// that same intent and later hands its result back.
		assertEquals(3, asked.requestCode);
		SearchPeopleActivity filter = Robolectric.buildActivity(SearchPeopleActivity.class, asked.intent).setup().get();
		Spinner charm = (Spinner) filter.findViewById(R.id.spn_ml), time = (Spinner) filter.findViewById(R.id.spn_time);
		assertEquals("魅力值从高到低", charm.getAdapter().getItem(1));
		assertEquals("1天内", time.getAdapter().getItem(2));
		((Spinner) filter.findViewById(R.id.spn_people)).setSelection(2);
		((Spinner) filter.findViewById(R.id.spn_age)).setSelection(2);
		// Spinner positions go straight into the result extras: people 2 becomes gender 2, age 2
		// stays age 2, and charm 0 and time 2 likewise.
		charm.setSelection(0);
		time.setSelection(2);
		filter.findViewById(R.id.btn_ok).performClick();
		// Confirming finishes the filter screen with the chosen values in its result intent.
		assertTrue(filter.isFinishing());
		Intent chosen = shadowOf(filter).getResultIntent();
		assertEquals(2, chosen.getIntExtra("gender", -1));
		assertEquals(2, chosen.getIntExtra("age", -1));
		assertEquals(0, chosen.getIntExtra("charm", -1));
		assertEquals(2, chosen.getIntExtra("time", -1));

		// Delivering the result by hand reloads the list; fewer than ten rows means the narrowed
		// reply arrived, and with gender 2 and age choice 2 only nearby[0..3] remain, still
		// nearest first.
		shadowOf(near).receiveResult(asked.intent, shadowOf(filter).getResultCode(), chosen);
		waitFor("filtered list", () -> rows(list).size() < 10);
		// only the young women, nearest first
		assertEquals(Arrays.asList(nearby).subList(0, 4), nearbyShown(list));
	}

	@Test
	public void searchByNameOpensTheFoundSpaceAndAnEmptyNameIsRefused() throws IOException {
		Activity activity = screen();
		// The nanoTime suffix makes the name unique across runs, so the search returns exactly one
		// row.
		String name = "寻" + System.nanoTime();
		String found = account(activity, name, true);
		account(activity, "找人的", true);
		MainActivity main = mainOn(R.id.btn_container_3);
		assertEquals("找人", text(main, R.id.titlebar_right));
		main.findViewById(R.id.titlebar_right).performClick();
		SearchFriendsActivity search = next(main, SearchFriendsActivity.class);
		// Searching with the name field still empty must open the AlertDialog activity with the
		// prompt rather than run a query.
		search.findViewById(R.id.search).performClick();
		Intent alert = shadowOf(search).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		assertEquals("请输入用户名", text(dialog, R.id.alert_message));

		((EditText) search.findViewById(R.id.edit_note)).setText(name);
		search.findViewById(R.id.search).performClick();
		// A plain ListView, so unlike the nearby list its positions and data index match: row 0 is
		// the single result.
		final ListView list = (ListView) search.findViewById(R.id.lv_users);
		waitFor("results", () -> rows(list).size() == 1);
		assertEquals(found, ((EaseUser) rows(list).get(0)).getUser());
		View row = row(list, 0);
		assertEquals(name, text(row, R.id.tv_name));
		list.performItemClick(row, 0, 0);
		assertEquals(found, next(search, PersonSpaceActivity.class).getIntent().getStringExtra("usercode"));
	}

	/** Opens that user's space and waits until its profile is shown. */
	public static PersonSpaceActivity space(String user) {
		Intent intent = new Intent().putExtra("usercode", user);
		final PersonSpaceActivity space = Robolectric.buildActivity(PersonSpaceActivity.class, intent).setup().get();
		// The title bar is filled once the profile arrives, so a non-empty title marks the screen
		// ready.
		waitFor("profile", () -> ((TextView) space.findViewById(R.id.titlebar_title)).getText().length() > 0);
		return space;
	}

	@Test
	public void aSpaceShowsProfilePhotosAndVisitorsRecordsTheViewerAndShowsPhotosFullScreen() throws IOException {
		Activity activity = screen();
		// The owner is a "2" account aged 28; six uploadHead calls give six pictures in the strip,
		// and a second account is then made to do the viewing.
		String owner = account(activity, "有照片", "2", born(28), true);
		File album = picture("album.png");
		for (int i = 0; i < 6; i++)
			call(l -> Global.getInstance().uploadHead(new AQuery(activity), album, l));
		String visitor = account(activity, "访客", true);

		PersonSpaceActivity space = space(owner);
		// The title is the owner's nickname with 的地盘 appended.
		assertEquals("有照片的地盘", text(space, R.id.titlebar_title));
		assertEquals("28", text(space, R.id.tv_age));
		PhotoGallery photos = (PhotoGallery) space.findViewById(R.id.hlv_head);
		assertEquals(6, photos.getChildCount());
		// the strip scrolls sideways, so the sixth photo has its full width
		assertTrue(photos.getChildAt(0).getWidth() > 0);
		assertEquals(photos.getChildAt(0).getWidth(), photos.getChildAt(5).getWidth());
		List<Object> visitors = rows((GridView) space.findViewById(R.id.gv_visitor));
		// Exactly one visitor is recorded: the account that opened the space.
		assertEquals(1, visitors.size());
		assertEquals(visitor, ((Visitor) visitors.get(0)).getUser());

		// Tapping the first photo opens the full-screen pager on page 1 of 6, each page a
		// ZoomImageView.
		photos.getChildAt(0).performClick();
		ImageDetailsActivity full = next(space, ImageDetailsActivity.class);
		assertEquals("1/6", text(full, R.id.page_text));
		assertTrue(((ViewPager) full.findViewById(R.id.view_pager)).getChildAt(0) instanceof ZoomImageView);
	}

	@Test
	public void aPictureByItsAddressIsShownAndATapOpensItFullScreen() {
		Activity activity = screen();
		// Every picture below comes from the test server's uploads path.
		String url = server.baseUrl() + "/uploads/avatar.png";
		Click4DetailImageView view = new Click4DetailImageView(activity);
		activity.setContentView(view);
		view.setImageUrl("");
		assertEquals(View.GONE, view.getVisibility());
		view.setImageUrl(url + "?detail");
		assertEquals(View.VISIBLE, view.getVisibility());
		// The tap listener is in place only after the picture has loaded, so waiting for it stands
		// for the download finishing.
		waitFor("the picture", () -> view.hasOnClickListeners());
		view.performClick();
		next(activity, ImageDetailActivity.class);
		// MAsyncTask sets the same on a plain view on screen, which then lays out anew
		ImageView plain = new ImageView(activity);
		activity.setContentView(plain);
		// Running pending work first lets the initial layout pass finish, so a later layout
		// request can only come from the picture arriving.
		shadowOf(Looper.getMainLooper()).idle();
		MAsyncTask.setImageFromUrl(url, plain);
		waitFor("the plain view's picture", () -> plain.getDrawable() instanceof BitmapDrawable);
		// A short idle lets that new layout run, after which no layout is still pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse("laid out anew with its picture", plain.isLayoutRequested());
	}

	@Test
	public void aGiftSpendsCoinsAndRaisesTheReceiversCharmUntilCoinsRunOut() throws Exception {
		Activity activity = screen();
		String receiver = account(activity, "收礼的", true);
		account(activity, "送礼的", true);
		PersonSpaceActivity space = space(receiver);
		space.findViewById(R.id.ll_1).performClick();
		GiftActivity gifts = next(space, GiftActivity.class);
		// A new account shows 50 coins on the gift screen.
		assertEquals("50金币", text(gifts, R.id.tv_gold));
		final GridView grid = (GridView) gifts.findViewById(R.id.zs_grid);
		// The server offers three gifts; item 1 is the cake.
		waitFor("gift list", () -> rows(grid).size() == 3);

		grid.performItemClick(null, 1, 1); // 蛋糕, 20 coins, 5 charm
		Dialog count = ShadowDialog.getLatestDialog();
		((EditText) count.findViewById(R.id.et_num)).setText("0");
		// A count of 0 is refused with a toast, and the count dialog stays open.
		count.findViewById(R.id.btn_ok).performClick();
		waitForToast("请输入赠送数量");
		assertTrue(count.isShowing());
		((EditText) count.findViewById(R.id.et_num)).setText("2");
		// Two cakes cost 2 x 20 = 40 coins, leaving 50 - 40 = 10, and add 2 x 5 = 10 charm to the
		// receiver, which the profile fetch below confirms.
		count.findViewById(R.id.btn_ok).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认赠送给收礼的 2个\"蛋糕\"吗?", text(confirm, R.id.tv_num));
		confirm.findViewById(R.id.btn_ok).performClick();
		waitForToast("赠送成功");
		assertEquals("10金币", text(gifts, R.id.tv_gold));

		// Reads the receiver's profile straight from the API to check the server side, not only
		// the screen.
		JSONObject data = call(l -> Global.getInstance().userInfo(new AQuery(activity), receiver, l)).getJSONObject("data");
		assertEquals("10", data.getString("charm"));
		JSONArray got = data.getJSONArray("gift");
		assertEquals("蛋糕", got.getJSONObject(0).getString("gift_name"));
		assertEquals("2", got.getJSONObject(0).getString("count"));

		// A third cake needs 20 coins but only 10 remain, so it is refused and the balance held by
		// Global stays at 10.
		grid.performItemClick(null, 1, 1);
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.et_num)).setText("1");
		again.findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("金币不足,请先去任务中心赚取金币");
		assertEquals("10", Global.getUserInstance().getGold_coin());

		// A freshly opened space lists received gifts by kind, so two cakes show as one entry.
		final GridView shown = (GridView) space(receiver).findViewById(R.id.gv_gift);
		waitFor("received gifts", () -> rows(shown).size() == 1);
	}

	@Test
	public void aSpaceSendsAFriendRequestAndAPartyInvitation() throws Exception {
		Activity activity = screen();
		String other = account(activity, "被邀请的", true);
		account(activity, "邀请人", true);
		// The party belongs to the inviting account returned by me(); its id must come back in the
		// invitation push.
		String party = server.addParty(me(), "周五火锅", "0", 6, 1, 2);
		PersonSpaceActivity space = space(other);

		// ll_3 sends the friend request and is disabled afterwards, so it cannot be sent twice.
		View add = space.findViewById(R.id.ll_3);
		add.performClick();
		waitForToast("已发送好友添加请求.");
		assertFalse(add.isEnabled());
		// Each action yields one push to the other account; waiting for each count in turn keeps
		// their order known: request first, invitation second.
		waitFor("request push", () -> server.pushesFor(other).size() == 1);
		View invite = space.findViewById(R.id.ll_4);
		invite.performClick();
		waitForToast("已发送邀请信息.");
		assertFalse(invite.isEnabled());
		waitFor("pushes", () -> server.pushesFor(other).size() == 2);
		List<? extends Map<String, Object>> pushes = server.pushesFor(other);
		// Push extras are a JSON string: type 1000 marks the friend request, and type 2200 the
		// invitation, whose data is the party id.
		assertEquals(1000, new JSONObject((String) pushes.get(0).get("extras")).getInt("type"));
		JSONObject invitation = new JSONObject((String) pushes.get(1).get("extras"));
		assertEquals(2200, invitation.getInt("type"));
		assertEquals(party, invitation.getString("data"));
	}

	@Test
	public void reportAUserFromTheirSpaceAndAPostFromItsMenu() throws Exception {
		Activity activity = screen();
		String other = account(activity, "被举报的", true);
		Dynamic post = post(activity, "一条动态");
		// The reporter is made last, so both reports below are filed as this account and found by
		// reportsBy(reporter).
		String reporter = account(activity, "举报人", true);

		PersonSpaceActivity space = space(other);
		// The title bar's right button opens a menu dialog whose report entry asks for
		// confirmation.
		space.findViewById(R.id.titlebar_right).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.reportLayout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要举报该用户?", text(confirm, R.id.tv_content));
		confirm.findViewById(R.id.btn_ok).performClick();
		waitForToast("举报成功!");

		TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class,
				new Intent().putExtra("dynamic", post)).setup().get();
		detail.findViewById(R.id.reportBtn).performClick();
		// The post's menu is a TitlePopup window; its first item opens the same report dialog as
		// the space.
		TitlePopup menu = (TitlePopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
		items.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.reportLayout).performClick();
		Dialog confirmPost = ShadowDialog.getLatestDialog();
		assertEquals("确定要举报该动态?", text(confirmPost, R.id.tv_content));
		confirmPost.findViewById(R.id.btn_ok).performClick();

		waitFor("reports", () -> reportsBy(reporter).size() == 2);
		// Reports come back in server order, each as kind:target: the user's code first, then the
		// post's id.
		assertEquals(Arrays.asList("人:" + other, "动态:" + post.getId()), reportsBy(reporter));
	}

	/**
	 * Builds "api:or" strings from the server's recorded reports, keeping only those whose user
	 * field equals the given code, in recording order.
	 */
	private static List<String> reportsBy(String user) {
		List<String> made = new ArrayList<String>();
		List<? extends Map<String, Object>> reports = server.reports();
		for (Map<String, Object> r : reports) {
			if (user.equals(r.get("user"))) {
				made.add(r.get("api") + ":" + r.get("or"));
			}
		}
		return made;
	}
}
