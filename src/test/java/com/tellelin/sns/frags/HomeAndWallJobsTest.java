/*
 * Exercises the home tab and the wall against the test backend in server: the ad pager, the tiles,
 * today's topic, the wall tabs with paging, the advertised app's download through DownService, and
 * a few views used on those screens. home registers a user and waits for the ads. Some tests
 * change the server's ad list through reflection while holding the server's monitor, and put it
 * back in finally because later tests share that server. Services are created with Robolectric and
 * driven by calling onStartCommand by hand, and the tests then poll until the background work is
 * done.
 */
package com.tellelin.sns.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;
import com.tellelin.framework.WebViewActivity;
import com.tellelin.framework.WebViewActivity4;
import com.tellelin.framework.services.DownService;
import com.tellelin.framework.ui.AdImageView;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.SelectActivity;
import com.tellelin.sns.activity.PhotoActivity;
import com.tellelin.sns.activity.PhotoNextActivity;
import com.tellelin.sns.activity.TouGaoActivity;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.acts.WeimiActivity;
import com.tellelin.sns.acts.WeimiActivity2;
import com.tellelin.sns.adpters.GameGridAdapter;
import com.tellelin.sns.adpters.GameListAdapter;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Game;
import com.tellelin.ttqjh.R;

import backend.BackendServer;

/** Jobs 9-14: the home tab (ads, tiles, today's topic) and the wall (tabs, paging, the advertised app). */
public class HomeAndWallJobsTest extends AppTest {

	/** Main on its home tab, logged in, the ads loaded. */
	private MainActivity home(String nick) throws IOException {
		// Registering first matters: the main screen is built as a logged-in user, and it is only
		// ready once the ad pager has an adapter and at least one page.
		newUser(screen(), nick);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		waitFor("ads", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		return main;
	}

	/** The stand-in's home ads, which a test may change if it puts them back. */
	@SuppressWarnings("unchecked")
	private static List<Object> ads() throws Exception {
		// Reads the private ads field of BackendServer from the shared server; the live list is
		// returned, so edits change what the server sends until they are undone.
		Field ads = BackendServer.class.getDeclaredField("ads");
		ads.setAccessible(true);
		return (List<Object>) ads.get(server);
	}

	@Test
	public void homeWithoutAdsShowsAnEmptyPagerThatStays() throws Exception {
		List<Object> ads = ads();
		List<Object> kept = new ArrayList<Object>(ads);
		// Cleared while holding the server's monitor, and refilled from the copy in finally so
		// later tests still get their ads.
		synchronized (server) {
			ads.clear();
		}
		try {
			newUser(screen(), "noads");
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
			waitFor("ads", () -> pager.getAdapter() != null);
			// No ads gives an adapter with zero pages; idling five seconds then lets any timed
			// page change run against the empty pager without failing.
			assertEquals(0, pager.getAdapter().getCount());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		} finally {
			synchronized (server) {
				ads.addAll(kept);
			}
		}
	}

	@Test
	public void homeAdsScrollUntilTheScreenIsGone() throws Exception {
		List<Object> ads = ads();
		synchronized (server) {
			// Repeating the first ad makes two pages, enough for the pager to move.
			ads.add(ads.get(0));
		}
		try {
			newUser(screen(), "twoads");
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
			ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewPager);
			waitFor("ads", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
			// Four seconds in, the pager has moved from page 0 to page 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(1, pager.getCurrentItem());
			// After the screen is destroyed, another four seconds pass with no further move, so
			// the page stays at 1.
			home.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(1, pager.getCurrentItem());
		} finally {
			synchronized (server) {
				// Removes the copied ad, the last element, restoring the original list.
				ads.remove(ads.size() - 1);
			}
		}
	}

	@Test
	public void gameGridShowsTheDownloadedGamesAndTheListTheOthers() throws Exception {
		LinkedList<Game> games = new LinkedList<Game>();
		for (String name : new String[] { "a", "b", "c" }) {
			Game game = new Game();
			game.setName(name);
			game.setPackagename("game." + name);
			games.add(game);
		}
		// Only game b has a file named after its package in the games folder, so the grid adapter
		// shows b alone and the list adapter shows a and c in their original order.
		assertTrue(new File(FileUtils.getGames(), "game.b").createNewFile());
		GridView grid = new GridView(screen());
		GameGridAdapter downloaded = new GameGridAdapter(new AQuery(grid.getContext()), games, grid.getContext());
		assertEquals(1, downloaded.getCount());
		assertEquals("b", text(downloaded.getView(0, null, grid), R.id.gameName));
		GameListAdapter others = new GameListAdapter(new AQuery(grid.getContext()), games, grid.getContext());
		assertEquals(2, others.getCount());
		View row = others.getView(0, null, grid);
		assertEquals("a", text(row, R.id.bangzhu_tv1));
		// Passing the first row back as the convert view checks that a reused row gets the second
		// game's name.
		assertEquals("c", text(others.getView(1, row, grid), R.id.bangzhu_tv1));
	}

	private static String url(Activity a) {
		// The page an activity shows is the last URL loaded into its wv_c web view.
		return shadowOf((WebView) a.findViewById(R.id.wv_c)).getLastLoadedUrl();
	}

	@Test
	public void homeAdOpensItsPageWhichSharesAndEntersTheGroup() throws Exception {
		MainActivity main = home("ads");
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(1, pager.getAdapter().getCount());
		// One ad gives one indicator dot in viewGroup.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("我们聚会吧", text(main, R.id.tv_name));
		pager.getChildAt(0).performClick();
		WebViewActivity4 page = next(main, WebViewActivity4.class);
		assertEquals(server.baseUrl() + "/api.php/Home/Hdfx/introduction", url(page));
		page.findViewById(R.id.titlebar_right).performClick();
		// Item 1 of the share dialog ends with a success toast; the tv_g button then opens the
		// chat for group 1001.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForToast("分享成功.");
		page.findViewById(R.id.tv_g).performClick();
		ChatActivity chat = next(page, ChatActivity.class);
		assertEquals("我们聚会吧", text(chat, R.id.name));
		assertNotNull(EMGroupManager.getInstance().getGroup("1001"));
	}

	@Test
	public void homeTilesOpenTheNamedSitesAndTheAdGroup() throws Exception {
		MainActivity main = home("tiles");
		main.findViewById(R.id.rl_1).performClick();
		// rl_1 and rl_4 open web pages on the server's official and alliance paths; rl_2 joins the
		// ad group and opens its chat.
		assertEquals(server.baseUrl() + "/api.php/Home/Hdfx/official", url(next(main, WebViewActivity.class)));
		main.findViewById(R.id.rl_4).performClick();
		assertEquals(server.baseUrl() + "/api.php/Home/Hdfx/alliance", url(next(main, WebViewActivity.class)));
		main.findViewById(R.id.rl_2).performClick();
		ChatActivity chat = next(main, ChatActivity.class);
		assertEquals("我们聚会吧", text(chat, R.id.name));
		assertNotNull(EMGroupManager.getInstance().getGroup("1001"));
	}

	private static GridView replies(Activity a) {
		return (GridView) a.findViewById(R.id.gried_replay);
	}

	@Test
	public void todaysTopicShowsItsRepliesAndTakesOneWithAPicture() throws Exception {
		MainActivity main = home("topic");
		main.findViewById(R.id.rl_3).performClick();
		TouGaoActivity topic = next(main, TouGaoActivity.class);
		// The reply grid and its adapter appear only after the topic loads, so both must be
		// checked for null.
		waitFor("topic", () -> replies(topic) != null && replies(topic).getAdapter() != null);
		assertEquals("周末去哪儿聚会?", text(topic, R.id.tv_title));
		// The reply count before posting; the reopened topic must show exactly one more.
		int before = replies(topic).getAdapter().getCount();
		topic.findViewById(R.id.tv_send).performClick();
		SelectActivity select = next(topic, SelectActivity.class);
		select.findViewById(R.id.btn_text).performClick();
		PhotoActivity write = next(select, PhotoActivity.class);
		((TextView) write.findViewById(R.id.edit_tv)).setText("去海边烧烤");
		write.findViewById(R.id.tv_title_right).performClick();
		PhotoNextActivity preview = next(write, PhotoNextActivity.class);
		// The preview is ready once the photo file has content and no dialog is still showing.
		waitFor("matched picture", () -> FileUtils.getPhotoFile().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		preview.findViewById(R.id.tv_title_right).performClick();
		waitForToast("回复成功");
		main.findViewById(R.id.rl_3).performClick();
		TouGaoActivity again = next(main, TouGaoActivity.class);
		// A fresh TouGaoActivity loads the replies anew; the new reply comes first, with its text
		// and an uploaded picture path.
		waitFor("replies", () -> replies(again) != null && replies(again).getAdapter() != null
				&& replies(again).getAdapter().getCount() == before + 1);
		Comment reply = (Comment) replies(again).getAdapter().getItem(0);
		assertEquals("去海边烧烤", reply.getReview_text());
		assertTrue(reply.getImages(), reply.getImages().contains("/uploads/f"));
	}

	private static int count(PullToRefreshGridView grid) {
		// Counts through the adapter of the GridView that the pull-to-refresh grid wraps.
		return grid.getRefreshableView().getAdapter().getCount();
	}

	private static String rowText(PullToRefreshGridView grid, int i) {
		return text(row(grid.getRefreshableView(), i), R.id.tv_conment);
	}

	@Test
	public void wallNewestPagesToTheEndWhereItsAdvertisedAppDownloadsAndRefreshes() throws Exception {
		MainActivity main = home("newest");
		// Eleven new posts put more than one page of rows on the wall, with the newest first.
		for (int i = 1; i <= 11; i++)
			post(main, "第" + i + "条");
		PullToRefreshGridView grid = wall(main, "最新");
		assertEquals(10, count(grid));
		assertEquals("第11条", rowText(grid, 0));
		ShadowToast.reset();
		// Scrolls to the end until a toast appears, each round waiting for either more rows or the
		// toast; resetting toasts first keeps an older one from ending the loop.
		for (int n = count(grid); ShadowToast.getTextOfLatestToast() == null; n = count(grid)) {
			scrollToEnd(grid);
			final int before = n;
			waitFor("next page", () -> count(grid) > before || ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("已加载全部内容.", ShadowToast.getTextOfLatestToast());
		int last = count(grid) - 1;
		// The last row is the advertised app entry, drawn without the like view that post rows
		// have.
		assertEquals("派对助手:聚会游戏一键开玩", rowText(grid, last));
		assertNull(row(grid.getRefreshableView(), last).findViewById(R.id.ii_like));
		assertNotNull(row(grid.getRefreshableView(), 0).findViewById(R.id.ii_like));

		grid.getRefreshableView().performItemClick(null, last, last);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("派对助手", text(offer, R.id.tv_title));
		offer.findViewById(R.id.btn_ok).performClick();
		// Confirming the offer starts DownService; Robolectric only records the start, so the
		// service is created and its onStartCommand called here.
		Intent start = shadowOf(main).getNextStartedService();
		DownService service = Robolectric.buildService(DownService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// The file is saved under downloadapp/ named by the title; once its length matches the
		// served bytes, an installer intent with the APK MIME type follows.
		File apk = new File(FileUtils.getSDPath() + "downloadapp/派对助手.apk");
		byte[] sent = bytes(start.getStringExtra("updateurl"));
		waitFor("download", () -> apk.length() == sent.length);
		waitFor("installer", () -> {
			Intent install = shadowOf(service).peekNextStartedActivity();
			return install != null && "application/vnd.android.package-archive".equals(install.getType());
		});
		assertTrue(Arrays.equals(sent, bytes(apk.toURI().toString())));

		post(main, "刷新后的新帖");
		// A new post and then a pull of 600 brings it to the top, and the refresh replaces the
		// list with one page of 10 rows rather than adding to it.
		pull(grid, 600);
		waitFor("refresh", () -> "刷新后的新帖".equals(rowText(grid, 0)));
		assertEquals(10, count(grid));
	}

	@Test
	public void appDownloadChecksStorageItsFolderAndTheQueue() throws Exception {
		Activity a = screen();
		String url = server.baseUrl() + "/uploads/partyhelper.apk";
		FileUtils.downApk(a, "派对助手", url);
		Intent start = shadowOf(a).getNextStartedService();
		DownService service = Robolectric.buildService(DownService.class, start).create().get();
		// Unmounted storage fails at once with the SD card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		service.onStartCommand(start, 0, 1);
		assertEquals("下载失败,请检查您的SD卡.", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A title that leads out of the download folder is refused with the plain failure toast.
		service.onStartCommand(new Intent(start).putExtra("title", "../派对助手"), 0, 2);
		assertEquals("下载失败.", ShadowToast.getTextOfLatestToast());
		// The server holds the download back, so it is still running at the second start.
		synchronized (server) {
			service.onStartCommand(start, 0, 3);
			service.onStartCommand(start, 0, 4);
			assertEquals("应用已在下载队列中...", ShadowToast.getTextOfLatestToast());
		}
		// The download opens the installer and, the last one done, stops the service; its thread ends.
		waitFor("service stop", () -> shadowOf(a.getApplication()).getNextStoppedService() != null);
		// Polls every live thread's stack until none mentions DownService, so the file is complete
		// before it is read.
		waitFor("download thread end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("DownService")));
		assertEquals("application/vnd.android.package-archive", shadowOf(service).getNextStartedActivity().getType());
		File apk = new File(FileUtils.getSDPath() + "downloadapp/派对助手.apk");
		// The saved file matches the bytes the server sends for the same URL.
		assertTrue(Arrays.equals(bytes(url), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void aDownloadWhoseLengthTheServerDoesNotSayFailsAndStopsTheService() throws Exception {
		// a server that sends the file in chunks, without its length
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A response length of 0 makes the JDK server use chunked encoding, so no Content-Length
		// header is sent; three bytes are written and the exchange is closed.
		chunked.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[] { 1, 2, 3 });
			ex.close();
		});
		chunked.start();
		Activity a = screen();
		// The server was bound to port 0, so the port the system chose is read back here.
		FileUtils.downApk(a, "无长度", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/app.apk");
		Intent start = shadowOf(a).getNextStartedService();
		DownService service = Robolectric.buildService(DownService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// The service stops without starting any installer.
		waitFor("service stop", () -> shadowOf(a.getApplication()).getNextStoppedService() != null);
		assertNull(shadowOf(service).getNextStartedActivity());
		chunked.stop(0);
	}

	@Test
	public void anAdPictureInNoImageModeSavesAsShown() {
		Activity a = screen();
		// In no-image mode the ad still loads; after idling, its bitmap is as wide as the view,
		// and saving reports the image cache folder.
		SharedPreferencesUtils.keepNoImageMode(a, true);
		AdImageView ad = new AdImageView(a);
		a.setContentView(ad);
		ad.setImageThumbnail(server.baseUrl() + "/uploads/ad1.png");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ad.getWidth(), ad.getImageBitmap().getWidth());
		ad.saveImage("广告", true);
		assertEquals("成功保存到" + FileUtils.getImageCaches() + "文件夹中.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallHottestTopicsAndNearbyTabsShowTheirFeeds() throws Exception {
		MainActivity main = home("nearby");
		// Placing the user first lets the nearby tab include the new post. The hottest and topic
		// tabs both lead with the same topic, whose party button begins with 已有 followed by a
		// space.
		call(l -> Global.getInstance().sendLocation(new AQuery(main), 116.40, 39.90, l));
		post(main, "附近的新帖");
		String topic = "说说你最想去的聚会地点,一起约起来!";
		assertEquals(topic, rowText(wall(main, "最热"), 0));
		PullToRefreshGridView topics = wall(main, "话题");
		assertEquals(topic, rowText(topics, 0));
		assertTrue(text(row(topics.getRefreshableView(), 0), R.id.btn_party).startsWith("已有 "));
		assertEquals("附近的新帖", rowText(wall(main, "附近"), 0));
	}

	@Test
	public void theMineTabFeedAndTheOlderWallScreensOpen() throws Exception {
		MainActivity main = home("older");
		// Switching to the fourth tab and idling lets its fragment attach before rl_qaw is
		// clicked.
		main.findViewById(R.id.btn_container_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_qaw).performClick();
		WeimiActivity2 mine = next(main, WeimiActivity2.class);
		String topic = "说说你最想去的聚会地点,一起约起来!";
		assertEquals(topic, rowText(shown(mine), 0));
		WeimiActivity older = Robolectric.buildActivity(WeimiActivity.class).setup().get();
		PullToRefreshGridView grid = shown(older);
		assertTrue(count(grid) > 1);
		// its 最新 tab loads the newest posts in place of the hottest
		post(older, "最新的一条");
		Object hottest = grid.getRefreshableView().getAdapter();
		older.findViewById(R.id.lin_new).performClick();
		// The newest tab swaps in a new adapter, so a changed adapter marks the reload.
		waitFor("newest", () -> grid.getRefreshableView().getAdapter() != hottest);
		assertEquals("最新的一条", rowText(grid, 0));
		Activity host = screen();
		// commitNow attaches WeimiFragment at once, so its grid can be found straight after.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new WeimiFragment()).commitNow();
		assertTrue(count(shown(host)) > 1);
	}
}
