/*
 * Drives the party screens under Robolectric against the test server. Each test seeds parties with
 * server.addParty, builds the real activities, clicks their views and waits for the loads before
 * it checks row text, toasts, started intents and activity results. The helpers share one path:
 * partyTab builds MainActivity, opens the party tab and waits for rows, then row scrolls and lays
 * the list out by hand so the wanted row exists as a child view, and agree accepts the terms
 * dialog that every join passes through. Results of finished activities are handed back with
 * receiveResult in the test itself.
 */
package com.tellelin.sns.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellelin.framework.WebViewActivity4Hd;
import com.tellelin.framework.ui.ImageDetails4BusinessActivity;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.acts.HdDetailActivity;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.acts.MorePeopleActivity;
import com.tellelin.sns.acts.MySpaceActivity;
import com.tellelin.sns.acts.PersonSpaceActivity;
import com.tellelin.sns.acts.SearchPartyActivity;
import com.tellelin.sns.acts.SetMealActivity;
import com.tellelin.sns.acts.ShowTtqjhBundleActivity;
import com.tellelin.sns.entities.Party;
import com.tellelin.sns.ui.DialogAgreement;
import com.tellelin.ttqjh.R;

/** Jobs 34-38: the party tab, joining (and paying), the filter, participants, packages; HdDetailActivity. */
@Config(qualifiers = "w400dp-h2400dp")
public class PartyJobsTest extends AppTest {

	/** A new user's main screen with the party tab open, its first page loaded. */
	private static MainActivity partyTab(String nick) throws Exception {
		// The user must be logged in before MainActivity is built, since the first page of parties
		// loads during setup with that user's session.
		newUser(screen(), nick);
		return partyTab();
	}

	/** The logged-in user's main screen with the party tab open, its first page loaded. */
	private static MainActivity partyTab() {
		// setup() takes the activity through create, start and resume before the tab button is
		// clicked.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_container_1).performClick();
		// list(main) is checked for null first: the list view may not be found until the party
		// tab's view is attached, and rows would then throw.
		waitFor("parties", () -> list(main) != null && rows(list(main)) > 0);
		return main;
	}

	/** The rows a pull-to-refresh list shows, without its header and footer. */
	private static int rows(PullToRefreshListView ptr) {
		// A PullToRefreshListView wraps the ListView that holds the adapter, so the count comes
		// from getRefreshableView.
		return rows(ptr.getRefreshableView()).size();
	}

	private static PullToRefreshListView list(Activity a) {
		// Gives null while the party tab's view is not there, which partyTab's wait allows for.
		return (PullToRefreshListView) a.findViewById(R.id.lv_nearparty);
	}

	/** The row whose R.id.tv_theme (or cn.smssdk tv_name) reads the text, scrolled into view. */
	private static View row(PullToRefreshListView ptr, int id, String text) {
		// Only rows laid out as children can be searched, so the list is walked window by window.
		ListView lv = ptr.getRefreshableView();
		// Steps of 4 keep the windows overlapping as long as at least 4 rows fit in 2000 pixels;
		// with 9 rows the first visible positions tried are 0, 4 and 8.
		for (int first = 0; first < lv.getCount(); first += 4) {
			lv.setSelectionFromTop(first, 0);
			// An exact 480 by 2000 measure and layout makes the ListView create child views for
			// the window just selected, which Robolectric does not do by itself.
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 480, 2000);
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView tv = (TextView) lv.getChildAt(i).findViewById(id);
				// The returned view can be rebound by a later layout, so callers look the row up
				// again after the list changes.
				if (tv != null && text.equals(tv.getText().toString()))
					return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Agrees to the terms of the join dialog that the join button brought up. */
	private static void agree() {
		// The terms come only after the app's server check answers, and the latest dialog may be
		// another one or not yet shown, hence both tests.
		waitFor("agreement", () -> ShadowDialog.getLatestDialog() instanceof DialogAgreement && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("报名成功后,将不允许退款,不论有多少人报名,活动都会准时举行.", text(d, R.id.tv_message));
		// Accepting is what sends the join; callers then wait for the outcome toast.
		d.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void partyTabListsPagesAndOpensPartiesAndHosts() throws Exception {
		newUser(screen(), "host");
		// Arguments after the title are cost, seats, type position and pay position; this party is
		// hosted by the new user.
		String pid = server.addParty(me(), "我的生日会", "0", 8, 1, 3);
		// u1000 is a host other than the logged-in user, with a 15 yuan fee.
		server.addParty("u1000", "周五夜跑", "15", 30, 2, 2);
		MainActivity main = partyTab();
		final PullToRefreshListView ptr = list(main);

		View mine = row(ptr, R.id.tv_theme, "我的生日会");
		// The time reads as the start time, then 至, then the end and 结束.
		assertTrue(text(mine, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d至.+结束"));
		// Parties added this way always get city 北京 and district 朝阳区, shown joined together.
		assertEquals("北京朝阳区", text(mine, R.id.tv_loc));
		assertEquals("0元", text(mine, R.id.tv_price));
		assertEquals("0人", text(mine, R.id.tv_numjoined));
		// 进行中 is the open state; the host is not a member of their own party, so it is still open
		// to join.
		assertEquals("进行中", text(mine, R.id.btn_join));
		// Parties added through addParty carry no picture, so the image view is hidden rather than
		// blank.
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.iv_image).getVisibility());
		assertEquals("15元", text(row(ptr, R.id.tv_theme, "周五夜跑"), R.id.tv_price));
		// Drawing a row changes no data, so the list is not laid out over and over.
		final int[] changes = { 0 };
		ListView parties = ptr.getRefreshableView();
		parties.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		// Draws the first data row, skipping the list's header views; any notifyDataSetChanged
		// from getView would raise the count.
		row(parties, parties.getHeaderViewsCount());
		assertEquals(0, changes[0]);

		// Scrolling to the end pages on from the last party until the server has no more.
		ShadowToast.reset();
		while (ShadowToast.getTextOfLatestToast() == null) {
			// Each pass records the count, scrolls to the end and waits for either more rows or
			// the end-of-list toast.
			final int shown = rows(ptr);
			scrollToEnd(ptr);
			waitFor("page", () -> rows(ptr) > shown || ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("已加载全部内容.", ShadowToast.getTextOfLatestToast());
		// At least this test's two parties plus the two parties the server starts with.
		assertTrue(rows(ptr) >= 4);

		// Own portrait: own space; another host's: that space.
		row(ptr, R.id.tv_theme, "我的生日会").findViewById(R.id.iv_icon).performClick();
		// getNextStartedActivity removes the intent it returns, so each check reads the next start
		// in order.
		assertEquals(MySpaceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		row(ptr, R.id.tv_theme, "周五夜跑").findViewById(R.id.iv_icon).performClick();
		Intent space = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals("u1000", space.getStringExtra("usercode"));

		// A row opens the party's page.
		ListView lv = ptr.getRefreshableView();
		mine = row(ptr, R.id.tv_theme, "我的生日会");
		// The position comes from getPositionForView so the header offset is counted.
		lv.performItemClick(mine, lv.getPositionForView(mine), 0);
		WebViewActivity4Hd page = next(main, WebViewActivity4Hd.class);
		assertEquals("我的生日会", text(page, R.id.titlebar_title));
		// The page loads the party's srurl, which addParty builds from the base URL and the party
		// id.
		assertEquals(server.baseUrl() + "/api.php/Home/Hdfx/hd?id=" + pid,
				shadowOf((WebView) page.findViewById(R.id.wv_c)).getLastLoadedUrl());

		// Pulling down reloads the first page.
		server.addParty("u1000", "新的聚会", "0", 8, 5, 1);
		pull(ptr, 600);
		// Newest parties come first and position 0 is the pull-to-refresh header, so item 1 is the
		// first party; a positive distance pulls down.
		waitFor("reload", () -> "新的聚会".equals(((Party) ptr.getRefreshableView().getAdapter().getItem(1)).getTitle()));
	}

	@Test
	public void freePartyJoinsAtOnceAndOnlyOnce() throws Exception {
		// Added before the tab opens so it is on the first page; cost 0 makes it free.
		final String pid = server.addParty("u1000", "免费读书会", "0", 5, 5, 1);
		MainActivity main = partyTab("joiner");
		final PullToRefreshListView ptr = list(main);
		View row = row(ptr, R.id.tv_theme, "免费读书会");
		row.findViewById(R.id.btn_join).performClick();
		agree();
		waitForToast("报名成功.");
		// Looked up again because the list was redrawn after the join.
		row = row(ptr, R.id.tv_theme, "免费读书会");
		assertEquals("1人", text(row, R.id.tv_numjoined));
		assertEquals("已报名", text(row, R.id.btn_join));

		// The server holds the join, and the task "参加一次活动" (5) was reported.
		final AQuery aq = new AQuery(main);
		final Global g = Global.getInstance();
		String me = me();
		// Asks for the first 10 participants from offset 0; the only one must be this user.
		assertEquals(me, call(l -> g.participant(aq, pid, "0", "10", l)).getJSONArray("data").getJSONObject(0).getString("user"));
		// Waited for because the task is reported after the join returns.
		waitFor("task 5", () -> {
			try {
				// Entry 5 of the task list is 参加一次活动; complete reads 1 once the task is recorded
				// for this user.
				return "1".equals(call(l -> g.taskListState(aq, l)).getJSONArray("data").getJSONObject(5).getString("complete"));
			} catch (Exception e) {
				// The wait condition cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException(e);
			}
		});

		// A second try stops at the server's check, before the terms.
		ShadowDialog.reset();
		row.findViewById(R.id.btn_join).performClick();
		// The server's check answers 您已报名该活动 for a member, so the terms never appear.
		waitForToast("您已报名该活动");
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogAgreement);
	}

	@Test
	public void paidPartyGoesToPaymentAndJoinsOnlyWhenPaid() throws Exception {
		final String pid = server.addParty("u1000", "收费品酒会", "30", 5, 1, 2);
		MainActivity main = partyTab("payer");
		PullToRefreshListView ptr = list(main);
		View row = row(ptr, R.id.tv_theme, "收费品酒会");
		assertEquals("30元", text(row, R.id.tv_price));
		row.findViewById(R.id.btn_join).performClick();
		agree();
		// By default the payment answers as failed, so the join is never completed.
		waitForToast("支付失败");
		assertEquals("0人", text(row, R.id.tv_numjoined));
		assertEquals("进行中", text(row, R.id.btn_join));
		final AQuery aq = new AQuery(main);
		// With no participants the answer holds no data field at all.
		assertFalse(call(l -> Global.getInstance().participant(aq, pid, "0", "10", l)).has("data"));

		// Paid (this test's own answer): the row shows the join.
		PayTask.answerPaid(true);
		try {
			row.findViewById(R.id.btn_join).performClick();
			agree();
			waitForToast("报名成功.");
		} finally {
			PayTask.answerPaid(false);
		}
		row = row(ptr, R.id.tv_theme, "收费品酒会");
		assertEquals("1人", text(row, R.id.tv_numjoined));
		assertEquals("已报名", text(row, R.id.btn_join));
	}

	@Test
	public void filterChoiceNarrowsThePartyListAndAllWidensIt() throws Exception {
		final MainActivity main = partyTab("filter");
		// On the party tab the right title button is the filter.
		assertEquals("筛选", text(main, R.id.titlebar_right));
		// Only this party is type 1 and pay 1; the trip is type 3, pay 2.
		server.addParty("u1000", "筛选后的聚会", "0", 5, 1, 1);
		server.addParty("u1000", "筛选外的旅行", "80", 5, 3, 2);
		// Positions 1 and 1 keep only parties whose type and pay kind both equal 1, so of the
		// parties here only 筛选后的聚会 remains.
		SearchPartyActivity filter = choose(main, 1, 1); // 聚餐, 免费
		assertEquals(1, shadowOf(filter).getResultCode());
		waitFor("narrowed list", () -> rows(list(main)) == 1);
		// Item 1 because position 0 is the list header.
		assertEquals("筛选后的聚会", ((Party) list(main).getRefreshableView().getAdapter().getItem(1)).getTitle());
		// Position 0 in both spinners means no filter, so the trip is found again.
		choose(main, 0, 0); // 全部类型, 全部费用
		waitFor("whole list", () -> rows(list(main)) > 1);
		row(list(main), R.id.tv_theme, "筛选外的旅行");

		// Cancel closes it with no choice.
		main.findViewById(R.id.titlebar_right).performClick();
		SearchPartyActivity again = next(main, SearchPartyActivity.class);
		again.findViewById(R.id.btn_cancel).performClick();
		assertTrue(again.isFinishing());
		// Cancel finishes with no result intent, so MainActivity keeps its list.
		assertNull(shadowOf(again).getResultIntent());
	}

	/** Opens the filter from the title bar, chooses those positions and hands the result to MainActivity. */
	private static SearchPartyActivity choose(MainActivity main, int type, int pay) {
		main.findViewById(R.id.titlebar_right).performClick();
		SearchPartyActivity filter = next(main, SearchPartyActivity.class);
		((Spinner) filter.findViewById(R.id.spinner_type)).setSelection(type);
		((Spinner) filter.findViewById(R.id.spinner_cost)).setSelection(pay);
		filter.findViewById(R.id.btn_ok).performClick();
		assertTrue(filter.isFinishing());
		// The request intent must be the one MainActivity started, so Robolectric can find the
		// request code it used.
		shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		return filter;
	}

	@Test
	public void partyNoticeShowsThePartyAndItsParticipantsPage() throws Exception {
		Activity a = screen();
		final AQuery aq = new AQuery(a);
		final Global g = Global.getInstance();
		final String pid = server.addParty("u1000", "十一人足球", "0", 20, 2, 1);
		String[] codes = new String[11];
		for (int i = 0; i < codes.length; i++) {
			// Each call logs in a new player, so after the loop the logged-in user is 球员10.
			newUser(a, "球员" + i);
			codes[i] = me();
			// The party has 20 seats, so all 11 joins fit.
			assertTrue(call(l -> g.joinParty(aq, pid, l)) != null);
		}
		// The detail answer's data field is parsed into the Party extra that HdDetailActivity
		// reads.
		Party party = JsonUtils.parse2Obj(call(l -> g.requstPartyDetail(aq, pid, l)).getString("data"), Party.class);
		HdDetailActivity hd = Robolectric.buildActivity(HdDetailActivity.class, new Intent().putExtra("party", party)).setup().get();
		View page = hd.getWindow().getDecorView();
		assertEquals("十一人足球", text(page, R.id.tv_theme));
		assertEquals("11人", text(page, R.id.tv_numjoined));
		assertEquals("北京朝阳区", text(page, R.id.tv_loc));

		hd.findViewById(R.id.morePeople_layout).performClick();
		MorePeopleActivity people = next(hd, MorePeopleActivity.class);
		final PullToRefreshListView ptr = (PullToRefreshListView) people.findViewById(R.id.lv_morepeople);
		// Participants come 10 to a page: 11 members give a page of 10, then one of 1, then
		// nothing.
		waitFor("first page", () -> rows(ptr) == 10);
		// A negative distance pulls up, asking for the next page.
		pull(ptr, -600);
		waitFor("second page", () -> rows(ptr) == 11);
		ShadowToast.reset();
		// The third pull finds no more and shows the end-of-list toast without adding rows.
		pull(ptr, -600);
		waitForToast("已加载全部内容.");
		assertEquals(11, rows(ptr));

		ListView lv = ptr.getRefreshableView();
		// The participant rows put the name in a view whose id comes from cn.smssdk.R.
		View other = row(ptr, cn.smssdk.R.id.tv_name, "球员0");
		lv.performItemClick(other, lv.getPositionForView(other), 0);
		Intent space = shadowOf(people).getNextStartedActivity();
		assertEquals(PersonSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(codes[0], space.getStringExtra("usercode"));
		// 球员10 is the logged-in user, so its row opens MySpaceActivity instead.
		View mine = row(ptr, cn.smssdk.R.id.tv_name, "球员10");
		lv.performItemClick(mine, lv.getPositionForView(mine), 0);
		assertEquals(MySpaceActivity.class.getName(), shadowOf(people).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void participantsThatFailedToLoadAreLoadedByPullingDownNotUp() throws Exception {
		Activity a = screen();
		newUser(a, "迟到者");
		// the id the next party gets: that party is not there yet when the page opens
		final String pid = String.valueOf(Integer.parseInt(server.addParty("u1000", "早到的聚会", "0", 20, 2, 1)) + 1);
		MorePeopleActivity people = Robolectric
				.buildActivity(MorePeopleActivity.class, new Intent().putExtra("partyID", pid)).setup().get();
		// The page asked for a party that did not exist yet.
		waitForToast("活动不存在");
		// Confirms the late party really got the id the page holds.
		assertEquals(pid, server.addParty("u1000", "迟到的聚会", "0", 20, 2, 1));
		call(l -> Global.getInstance().joinParty(new AQuery(a), pid, l));
		final PullToRefreshListView ptr = (PullToRefreshListView) people.findViewById(R.id.lv_morepeople);
		pull(ptr, -600);
		// Lets the request the upward pull might start finish and its callbacks run before the
		// toast is read.
		drainRequests();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Still the first toast: pulling up did not load anything for a list that failed.
		assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
		// Pulling down retries the first page, which now finds the one participant.
		pull(ptr, 600);
		waitFor("participants", () -> rows(ptr) == 1);
	}

	@Test
	public void packageShowsItsDetailsAndIsChosen() throws Exception {
		newUser(screen(), "planner");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before the party tab is opened, the right title button opens the packages.
		assertEquals("AA套餐", text(main, R.id.titlebar_right));
		main.findViewById(R.id.titlebar_right).performClick();
		ShowTtqjhBundleActivity packages = next(main, ShowTtqjhBundleActivity.class);
		final PullToRefreshListView ptr = (PullToRefreshListView) packages.findViewById(R.id.lv_partymeat);
		waitFor("packages", () -> rows(ptr) > 0);
		View row = row(ptr, cn.smssdk.R.id.tv_name, "4人欢唱套餐");
		// The row shows the package's total price, people count and opening hours as the server
		// sends them.
		assertEquals("200", text(row, R.id.tv_cost));
		assertEquals("4", text(row, R.id.tv_peoplenum));
		assertEquals("10:00-02:00", text(row, R.id.tv_time));

		ListView lv = ptr.getRefreshableView();
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		final SetMealActivity meal = next(packages, SetMealActivity.class);
		final View page = meal.getWindow().getDecorView();
		// The details load after the page opens, so the merchant name is waited for.
		waitFor("details", () -> "欢乐时光KTV".equals(text(page, R.id.tv_name)));
		// The cost field shows the price as a decimal number, 200.0, unlike the row.
		assertEquals("200.0", text(page, R.id.tv_cost));
		assertEquals("4人", text(page, R.id.tv_num));
		assertEquals("200元", text(page, R.id.tv_total_price));
		assertEquals("中包4小时+果盘+啤酒一打", text(page, R.id.tv_bundle_detail));

		// Its pictures open full screen; its phone opens the dialer.
		waitFor("pictures", () -> shadowOf((View) meal.findViewById(R.id.iv1)).getOnClickListener() != null);
		meal.findViewById(R.id.iv1).performClick();
		ImageDetails4BusinessActivity pictures = next(meal, ImageDetails4BusinessActivity.class);
		// The merchant has two pictures, both passed on in the list extra.
		assertEquals(2, pictures.getIntent().getStringArrayListExtra("list").size());
		meal.findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(meal).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01065000000", dial.getDataString());

		// "选择这家" returns the package through the list to its caller.
		assertEquals("选择这家", text(page, R.id.titlebar_right));
		meal.findViewById(R.id.titlebar_right).performClick();
		assertTrue(meal.isFinishing());
		// Choosing finishes the page with result code 20.
		assertEquals(20, shadowOf(meal).getResultCode());
		// Handing that result to the list makes it finish with code 20 too, passing on the chosen
		// row's name, business id, cost and people count.
		shadowOf(packages).receiveResult(meal.getIntent(), 20, shadowOf(meal).getResultIntent());
		assertTrue(packages.isFinishing());
		assertEquals(20, shadowOf(packages).getResultCode());
		Intent chosen = shadowOf(packages).getResultIntent();
		assertEquals("4人欢唱套餐", chosen.getStringExtra("name"));
		assertEquals("1", chosen.getStringExtra("business_id"));
		assertEquals("200", chosen.getStringExtra("cost"));
		assertEquals("4", chosen.getStringExtra("nums"));
	}
}
