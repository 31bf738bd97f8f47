/*
 * Covers a post's thread and what hangs off it: the detail screen opened from the wall, nested
 * comment screens, likes, comments and replies, reports, sharing and saving, topic cards, the
 * poster's page and the guide page. Server state is set up through Global's request methods
 * wrapped in call. Screens are then built with Robolectric and checked against their views and
 * against the server's answers or its push and report records. Much of the work is asynchronous,
 * so waitFor, shows and later let the main looper run delayed work before asserting. The composer
 * helpers expect the given screen to have just started the text-or-voice chooser.
 */
package com.tellelin.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.easemob.chat.EMContact;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tellelin.framework.WebViewActivity4;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.adapter.WeimiAdapter;
import com.tellelin.sns.activity.adapter.WeimiAdapter2;
import com.tellelin.sns.acts.ChatHistoryActivity;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;

/** Jobs 16-23: a post's thread, comments, likes, share, save, topics, the poster's page, the guide. */
public class ThreadJobsTest extends AppTest {

	/**
	 * JUnit builds a new instance for every test method, so each test gets the screen current at
	 * that moment and its own AQuery.
	 */
	Activity host = screen();
	AQuery aq = new AQuery(host);

	/** A text comment by the current user on a post ("0") or on a comment. */
	void comment(final Dynamic d, final String forid, final String text) {
		// forid is "0" for a comment on the post itself, or a comment's id to reply to that
		// comment.
		call(l -> g().commentDynamic(aq, text, "", d.getId(), forid, null, null, l));
	}

	/** A post's comments, newest first, as the server holds them. */
	LinkedList<Comment> comments(final String dynamicId) throws Exception {
		// The answer's data string is parsed into Comment objects; getString throws if the answer
		// has no data, which fails the test.
		return JsonUtils.parse2CommentList(call(l -> g().getCommentDynamic(aq, dynamicId, "", l)).getString("data"));
	}

	/** The user's own posts as another user's page lists them. */
	Dynamic postOf(final String user, String id) throws Exception {
		// The list that user's page gets from the server is searched by id. A missing post throws
		// an AssertionError naming the id, so callers never get null.
		JSONObject r = call(l -> g().myydynamic(aq, user, "", l));
		for (Dynamic d : JsonUtils.parse2DynamicList(r.getString("data"))) {
			if (d.getId().equals(id)) {
				return d;
			}
		}
		throw new AssertionError("no post " + id);
	}

	TucaoDetailActivity detail(Dynamic d) {
		// The post travels as the dynamic extra with a fixed position of 4, and the screen is
		// returned only after its first comment page has loaded.
		Intent i = new Intent(host, TucaoDetailActivity.class).putExtra("dynamic", d).putExtra("position", 4);
		return loaded(Robolectric.buildActivity(TucaoDetailActivity.class, i).setup().get());
	}

	/** Waits until the screen's first comment page is in. */
	static <T extends Activity> T loaded(final T a) {
		// Until the first page arrives the grid's adapter is null, so a set adapter is the sign
		// that the page is in.
		waitFor("comments", () -> ((AbsListView) a.findViewById(R.id.gried_replay)).getAdapter() != null);
		return a;
	}

	static AbsListView grid(Activity a) {
		return (AbsListView) a.findViewById(R.id.gried_replay);
	}

	/** The count an IconTextView1 shows. */
	static String count(Activity a, int id) {
		return text(a.findViewById(id), R.id.tv_itv);
	}

	static void later(long ms) {
		// Moves the main looper's clock ahead by that many milliseconds and runs whatever falls
		// due, so delayed posts such as the 3 s reload run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the detail screen's "更多" popup and taps the entry at that position. */
	static void popup(TucaoDetailActivity a, int position) {
		a.findViewById(R.id.reportBtn).performClick();
		// The popup is found as the application's latest popup window, and choosing an entry must
		// also dismiss it.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) p.getContentView().findViewById(R.id.title_list);
		list.performItemClick(row(list, position), position, position);
		assertFalse(p.isShowing());
	}

	/** Picks the first platform in the share sheet and gives the link it shared. */
	static String shareFirstPlatform() {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("分享成功.");
		// The link is taken from the newest log entry under that tag, so it belongs to the share
		// just made.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void threadShowsPostCommentsAndNestedReplies() throws Exception {
		newUser(host, "poster");
		Dynamic d = post(host, "今晚谁一起去唱歌");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshGridView wall = wall(main, "最新");
		// Before any comment the wall's first row shows a count of "0"; the same row is checked
		// again after the thread hands its count back.
		assertEquals("0", text(row(wall.getRefreshableView(), 0).findViewById(R.id.itv_say), R.id.tv_itv));
		newUser(host, "fan");
		comment(d, "0", "算我一个");
		Comment first = comments(d.getId()).get(0);
		// Replying to the first comment makes the post's total two while the thread lists only one
		// comment, as the counts below expect.
		comment(d, first.getId(), "几点集合");

		// opened from the wall's newest tab
		wall.getRefreshableView().performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The system hands the detail a copy of the post, as a parcel.
		Parcel parcel = Parcel.obtain();
		open.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		TucaoDetailActivity a = loaded(Robolectric.buildActivity(TucaoDetailActivity.class,
				Intent.CREATOR.createFromParcel(parcel)).setup().get());
		assertEquals("今晚谁一起去唱歌", text(a.getWindow().getDecorView(), R.id.tv_state));
		assertEquals("poster", text(a.getWindow().getDecorView(), R.id.tv_time));
		assertEquals(View.VISIBLE, a.findViewById(R.id.titlebar_right_img).getVisibility());
		assertEquals("2", count(a, R.id.itv2)); // the post's count includes replies to its comments
		assertEquals(1, grid(a).getAdapter().getCount());
		View row = row(grid(a), 0);
		assertEquals("算我一个", text(row, R.id.tv_conment));

		// a comment opens one level deeper, with its replies
		grid(a).performItemClick(row, 0, 0);
		TucaoDetailActivity nested = loaded(next(a, TucaoDetailActivity.class));
		assertEquals("算我一个", text(nested.getWindow().getDecorView(), R.id.tv_state));
		// On a comment's screen the add-friend button is invisible, while on the post's screen it
		// was visible to a viewer who is not the poster.
		assertEquals(View.INVISIBLE, nested.findViewById(R.id.titlebar_right_img).getVisibility());
		assertEquals("1", count(nested, R.id.itv2));
		assertEquals("几点集合", text(row(grid(nested), 0), R.id.tv_conment));
		nested.findViewById(R.id.titlebar_left_btn).performClick();
		// Closing the nested screen sets result code 2 and puts the opened comment in the comment
		// extra.
		assertEquals(2, shadowOf(nested).getResultCode());
		assertEquals(first.getId(), ((Comment) shadowOf(nested).getResultIntent().getSerializableExtra("comment")).getId());

		// back hands the post with its comment count to the wall row it came from
		a.findViewById(R.id.titlebar_left_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		// The wall gets the result by hand, with the same intent it started, and its row then
		// shows the total of 2.
		shadowOf(main).receiveResult(open, 2, shadowOf(a).getResultIntent());
		assertEquals("2", text(row(wall.getRefreshableView(), 0).findViewById(R.id.itv_say), R.id.tv_itv));
	}

	@Test
	public void voicePostIsFetchedIntoTheVoiceCacheAndPlayed() throws Exception {
		newUser(host, "singer");
		final File clip = picture("clip.amr");
		// A 3-second voice post is sent with the clip, and the server's data becomes the Dynamic
		// that the detail opens with.
		JSONObject r = call(l -> g().sendDynamicVoice(aq, "3", clip, null, l));
		Dynamic d = JsonUtils.parse2Obj(r.getString("data"), Dynamic.class);
		TucaoDetailActivity a = detail(d);
		assertEquals(View.VISIBLE, a.findViewById(R.id.media).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_state).getVisibility());
		assertEquals("3", text(a.getWindow().getDecorView(), R.id.tv_length));
		// one's own post: no add-friend button; no location given: 火星
		assertEquals(View.INVISIBLE, a.findViewById(R.id.titlebar_right_img).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.reportBtn).getVisibility());
		assertEquals("火星", text(a.findViewById(R.id.location), R.id.tv_itv));

		// The clip is downloaded into the voice cache under the post's id, and media info is
		// registered for that path before the tap so the shadow player can start.
		File cached = new File(FileUtils.getVoiceCaches(), d.getId());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new MediaInfo(3000, 0));
		final ImageView player = (ImageView) a.findViewById(R.id.player);
		a.findViewById(R.id.media).performClick();
		// An AnimationDrawable on the player view means playing, and a cached length equal to the
		// clip's shows the download completed.
		waitFor("playing", () -> player.getDrawable() instanceof AnimationDrawable);
		assertEquals(clip.length(), cached.length());
		// a tap while it plays stops it
		a.findViewById(R.id.media).performClick();
		assertFalse(player.getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void voiceThatFailsToDownloadPlaysNothingAndThrowsNothing() throws Exception {
		newUser(host, "mute");
		final File clip = picture("lost.amr");
		JSONObject post = call(l -> g().sendDynamicVoice(aq, "2", clip, null, l)).getJSONObject("data");
		// Appending to the amr path points the post at a clip the server does not hold, so the
		// download fails.
		post.put("amr", post.getString("amr") + ".gone"); // a clip the server no longer has
		TucaoDetailActivity a = detail(JsonUtils.parse2Obj(post.toString(), Dynamic.class));
		// Toasts are cleared so the count below sees only what this tap causes.
		ShadowToast.reset();
		a.findViewById(R.id.media).performClick();
		// Pending requests are drained and the looper is advanced a little, so the failed
		// download's callback has run before the checks.
		drainRequests();
		later(10);
		assertFalse(((ImageView) a.findViewById(R.id.player)).getDrawable() instanceof AnimationDrawable);
		// an exception the callback lets out reaches the app's catch-all, which shows its message
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Loads the screen's comments a second time, as a reload does, then closes the screen. */
	static void reloadAndClose(ActivityController<? extends Activity> c, Runnable reload) {
		final AbsListView comments = grid(loaded(c.get()));
		// The first adapter is kept so the wait can tell the reloaded page apart by identity, and
		// the screen is closed only after it lands.
		final Object first = comments.getAdapter();
		reload.run();
		waitFor("comments again", () -> comments.getAdapter() != first);
		c.pause().stop().destroy();
	}

	@Test
	public void threadAndTopicScreensFreeTheirPlayersWhenClosed() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		newUser(host, "quiet");
		Dynamic d = post(host, "小声点");
		// A comment is added so each load of the thread has a comment page to show.
		comment(d, "0", "好的");
		final ActivityController<TucaoDetailActivity> thread = Robolectric.buildActivity(TucaoDetailActivity.class,
				new Intent().putExtra("dynamic", d)).setup();
		reloadAndClose(thread, () -> thread.get().requstData(""));
		// The topic is the first entry of the list fetched with "2" as the last argument, the same
		// call the topic card test uses.
		Dynamic topic = JsonUtils.parse2DynamicList(
				call(l -> g().mydynamic(aq, "", "", "linux", "2", l)).getString("data")).get(0);
		final ActivityController<WeimiThemeActivity> theme = Robolectric.buildActivity(WeimiThemeActivity.class,
				new Intent().putExtra("dynamic", topic)).setup();
		reloadAndClose(theme, () -> theme.get().requstData(""));
		// the thread's own player and one per comment page on each screen
		assertEquals(5, players.size());
		// Each screen loads two pages, the first load and the reload, so the thread gives three
		// players (its own plus two) and the topic screen two; all five must be in END after both
		// screens are destroyed.
		for (ShadowMediaPlayer p : players) {
			assertEquals(ShadowMediaPlayer.State.END, p.getState());
		}
	}

	@Test
	public void deletedPostShowsTheServersMessageAndHandsNothingBack() throws Exception {
		newUser(host, "remover");
		final Dynamic d = post(host, "马上删除");
		// The post is deleted before the screen is built, so the screen's first load gets the
		// server's not-found answer.
		call(l -> g().deleteDynamic(aq, d.getId(), l));
		TucaoDetailActivity a = Robolectric.buildActivity(TucaoDetailActivity.class,
				new Intent(host, TucaoDetailActivity.class).putExtra("dynamic", d)).setup().get();
		waitForToast("动态不存在");
		assertEquals(View.GONE, a.findViewById(R.id.tv_loading).getVisibility());
		a.findViewById(R.id.titlebar_left_btn).performClick();
		assertTrue(a.isFinishing());
		// Backing out of a screen that never loaded gives RESULT_CANCELED, not the code 2 that a
		// loaded thread hands back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void likesCountOnTheServerAndOnScreen() throws Exception {
		newUser(host, "liked");
		// The poster's id is kept before switching users, because postOf needs it to find the post
		// on their page.
		String poster = me();
		Dynamic d = post(host, "点个赞吧");
		comment(d, "0", "沙发");
		newUser(host, "liker");
		TucaoDetailActivity a = detail(d);
		assertEquals("0", count(a, R.id.itv1));
		a.findViewById(R.id.ll_2).performClick();
		// Both the screen's counter, after its delayed updates have run, and the server's praise
		// count must read 1.
		shows(a.findViewById(R.id.itv1), "1");
		assertEquals("1", postOf(poster, d.getId()).getPraise());
		// a second like by the same user is refused and counts nothing
		a.findViewById(R.id.ll_2).performClick();
		waitForToast("您已经赞过了");
		// A second of looper time passes so that any delayed counter update would appear before
		// the count is checked again.
		later(1000);
		assertEquals("1", count(a, R.id.itv1));
		assertEquals("1", postOf(poster, d.getId()).getPraise());

		// on a comment: through the like row, then the counter
		grid(a).performItemClick(null, 0, 0);
		TucaoDetailActivity nested = loaded(next(a, TucaoDetailActivity.class));
		nested.findViewById(R.id.ll_2).performClick();
		shows(nested.findViewById(R.id.itv1), "1");
		assertEquals("1", comments(d.getId()).get(0).getPraise());
		// Toasts are cleared so the wait below sees a new refusal rather than the earlier one.
		ShadowToast.reset();
		nested.findViewById(R.id.itv1).performClick();
		waitForToast("您已经赞过了");
		later(1000);
		assertEquals("1", count(nested, R.id.itv1));
	}

	/** Waits, letting the screen's delayed updates run, until the counter shows that. */
	static void shows(final View counter, final String value) {
		waitFor(value + " on screen", () -> {
			// Each poll first runs 10 ms of looper time, so a value set by a delayed post can
			// appear.
			later(10);
			return value.equals(text(counter, R.id.tv_itv));
		});
	}

	/**
	 * Writes a text reply in the composer the screen just opened: 文字, the text, on to the matched
	 * picture. Gives the screen that sends it.
	 */
	static PhotoNextActivity write(Activity from, String text) {
		SelectTextOrVioceActivity select = next(from, SelectTextOrVioceActivity.class);
		select.findViewById(R.id.btn_text).performClick();
		PhotoActivity write = next(select, PhotoActivity.class);
		((EditText) write.findViewById(R.id.edit_tv)).setText(text);
		write.findViewById(R.id.tv_title_right).performClick();
		final PhotoNextActivity send = next(write, PhotoNextActivity.class);
		// Only the photo file is waited for here, not the loading dialog.
		waitFor("matched picture", () -> FileUtils.getPhotoFile().length() > 0);
		return send;
	}

	/** Writes a text reply and sends it. Gives the intent the screen opened the composer with. */
	static Intent compose(Activity from, String text) {
		// The composer intent is only peeked, so it stays in place for write to follow, and the
		// caller can later hand the result back with it.
		Intent open = shadowOf(from).peekNextStartedActivity();
		PhotoNextActivity send = write(from, text);
		// Toasts are cleared so the wait matches the toast from this send.
		ShadowToast.reset();
		send.findViewById(R.id.tv_title_right).performClick();
		waitForToast("回复成功");
		assertTrue(send.isFinishing());
		return open;
	}

	static void pushed(final String to, final String alert) {
		waitFor("push " + alert, () -> {
			// Any recorded push to that user with the expected alert is enough; other pushes are
			// ignored.
			for (Map<String, Object> m : server.pushesFor(to)) {
				if (alert.equals(m.get("alert"))) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void commentOnAPostAndReplyToAComment() throws Exception {
		String askerPhone = newUser(host, "asker");
		// Reading me() right after each newUser keeps each user's id for the push checks.
		String asker = me();
		Dynamic d = post(host, "周末去哪玩");
		newUser(host, "answerer");
		String answerer = me();
		final TucaoDetailActivity a = detail(d);
		a.findViewById(R.id.ll_3).performClick();
		Intent open = compose(a, "去爬山吧");
		pushed(asker, "answerer 评论了你的动态");
		// back from the composer the thread reloads after 3 s
		shadowOf(a).receiveResult(open, Activity.RESULT_CANCELED, null);
		// 3000 ms of looper time lets the scheduled reload run, and the wait then covers the
		// server's answer.
		later(3000);
		waitFor("comment shown", () -> grid(a).getAdapter().getCount() == 1);
		assertEquals("去爬山吧", text(row(grid(a), 0), R.id.tv_conment));
		assertEquals("1", count(a, R.id.itv2));

		// the poster replies on the comment's own screen
		logIn(host, askerPhone);
		grid(a).performItemClick(null, 0, 0);
		final TucaoDetailActivity nested = loaded(next(a, TucaoDetailActivity.class));
		nested.findViewById(R.id.ll_3).performClick();
		open = compose(nested, "好啊几点出发");
		pushed(answerer, "asker 回复了你的评论");
		shadowOf(nested).receiveResult(open, Activity.RESULT_CANCELED, null);
		later(3000);
		waitFor("reply shown", () -> grid(nested).getAdapter().getCount() == 1);
		assertEquals("好啊几点出发", text(row(grid(nested), 0), R.id.tv_conment));
		assertEquals("1", count(nested, R.id.itv2));
	}

	@Test
	public void replyToAPostGoneMeanwhileIsToldFailed() throws Exception {
		newUser(host, "gone");
		final Dynamic d = post(host, "马上就删");
		TucaoDetailActivity a = detail(d);
		// The post is deleted after the thread opened, so the screen still offers a reply that the
		// server then refuses.
		call(l -> g().deleteDynamic(aq, d.getId(), l));
		a.findViewById(R.id.ll_3).performClick();
		PhotoNextActivity send = write(a, "来晚了");
		send.findViewById(R.id.tv_title_right).performClick();
		waitForToast("回复失败.");
		// On failure the composer shows the failure toast and stays open.
		assertFalse(send.isFinishing());
	}

	@Test
	public void commentsOwnScreenReportsTheComment() throws Exception {
		newUser(host, "op");
		Dynamic d = post(host, "有人吗");
		newUser(host, "troll");
		comment(d, "0", "广告");
		Comment c = comments(d.getId()).get(0);
		newUser(host, "reporter");
		String reporter = me();
		TucaoDetailActivity a = detail(d);
		grid(a).performItemClick(null, 0, 0);
		popup(loaded(next(a, TucaoDetailActivity.class)), 0);
		// The report count is taken before the dialog's report choice and OK, so the new report is
		// found at that index.
		final int before = server.reports().size();
		ShadowDialog.getLatestDialog().findViewById(R.id.reportLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor("report", () -> server.reports().size() > before);
		Map<String, Object> report = server.reports().get(before);
		// The report must name the reporter, the 动态 kind and the comment's id rather than the
		// post's, because it was made from the comment's screen.
		assertEquals(Arrays.asList(reporter, "动态", c.getId()),
				Arrays.asList(report.get("user"), report.get("api"), report.get("or")));
	}

	@Test
	public void sharePostAndSaveItsPicture() throws Exception {
		newUser(host, "sharer");
		Dynamic d = post(host, "分享这张图");
		TucaoDetailActivity a = detail(d);
		popup(a, 1);
		String shared = shareFirstPlatform();
		// The shared text must end with a space, the picture URL, a space, and then URL_PRE_SHARE3
		// followed by the post id.
		assertTrue(shared, shared.endsWith(" " + d.getImage1() + " " + Global.URL_PRE_SHARE3 + d.getId()));
		assertTrue(shared, shared.contains("分享这张图"));

		final NetImageView2 photo = (NetImageView2) a.findViewById(R.id.nit_photo);
		// The bitmap must be decoded at width 270 before saving, so each saved file can be
		// compared with the view's width.
		waitFor("the post's picture", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 270);
		// 保存原图, then 保存图+文: each a new PNG of the picture as shown, in the image folder, scanned
		// into the gallery (the text drawn on it is not seen under Robolectric's legacy graphics)
		List<File> saved = new ArrayList<File>(Arrays.asList(FileUtils.getImageCaches().listFiles()));
		// Positions 3 and 2 are the two save entries. Each save must add exactly one new file,
		// found by removing the files seen before.
		for (int position : new int[] { 3, 2 }) {
			Thread.sleep(2); // the name holds the time in ms
			popup(a, position);
			assertEquals("成功保存到" + FileUtils.getImageCaches() + "文件夹中.", ShadowToast.getTextOfLatestToast());
			List<File> now = new ArrayList<File>(Arrays.asList(FileUtils.getImageCaches().listFiles()));
			now.removeAll(saved);
			assertEquals(1, now.size());
			File f = now.get(0);
			assertTrue(f.getName().endsWith(".png"));
			assertEquals(photo.getWidth(), BitmapFactory.decodeFile(f.getPath()).getWidth());
			List<Intent> sent = shadowOf(a).getBroadcastIntents();
			// The last broadcast must be a media scanner scan of exactly the saved path.
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
			assertEquals(f.getPath(), sent.get(sent.size() - 1).getData().getPath());
			saved.add(f);
		}
		// in no-image mode the picture shown, a colour, is what is saved
		SharedPreferencesUtils.keepNoImageMode(a, true);
		// Setting the URL again makes the view load under no-image mode before the save.
		photo.setImageUrl(d.getImage1());
		popup(a, 3);
		assertEquals("成功保存到" + FileUtils.getImageCaches() + "文件夹中.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topicCardShowsRepliesJoinsAndShares() throws Exception {
		newUser(host, "topicfan");
		LinkedList<Dynamic> topics = JsonUtils.parse2DynamicList(
				call(l -> g().mydynamic(aq, "", "", "linux", "2", l)).getString("data"));
		comment(topics.get(0), "0", "想去海边");
		topics = JsonUtils.parse2DynamicList(call(l -> g().mydynamic(aq, "", "", "linux", "2", l)).getString("data"));
		Dynamic topic = topics.get(0);
		// Both adapters, built fresh with "2", must label the first card with the topic's comment
		// count, re-read after the comment so the count includes it.
		View card = new WeimiAdapter2(aq, topics, "2").getView(0, null, null);
		assertEquals("已有 " + topic.getComment() + " 人参加", text(card, R.id.btn_party));
		assertEquals("已有 " + topic.getComment() + " 人参加",
				text(new WeimiAdapter(aq, topics, "2").getView(0, null, null), R.id.btn_party));
		// Clicking the card view starts the topic screen from the host activity.
		card.performClick();
		final WeimiThemeActivity t = loaded(next(host, WeimiThemeActivity.class));
		View root = t.getWindow().getDecorView();
		assertEquals("周末去哪儿聚会?", text(root, R.id.tv_title));
		assertEquals(topic.getText(), text(root, R.id.tv_state));
		assertEquals("想去海边", text(row(grid(t), 0), R.id.tv_conment));

		// a reply opens on its own screen
		grid(t).performItemClick(null, 0, 0);
		TucaoDetailActivity reply = loaded(next(t, TucaoDetailActivity.class));
		assertEquals("想去海边", text(reply.getWindow().getDecorView(), R.id.tv_state));

		t.findViewById(R.id.btn_come).performClick();
		String shared = shareFirstPlatform();
		assertTrue(shared, shared.contains("周末去哪儿聚会?"));
		// The topic share must end with URL_PRE_SHARE2 followed by the topic id, not the post
		// share's link.
		assertTrue(shared, shared.endsWith(Global.URL_PRE_SHARE2 + topic.getId()));

		// 参加: a reply to the topic
		t.findViewById(R.id.btn_start).performClick();
		compose(t, "我想去露营");
		pushed("u1000", "topicfan 评论了你的动态");
		t.findViewById(R.id.titlebar_left_btn).performClick();
		// Leaving the topic screen sets result code 3 with the topic in the dynamic extra, and the
		// reply is the newest comment on the server.
		assertEquals(3, shadowOf(t).getResultCode());
		assertEquals(topic.getId(), ((Dynamic) shadowOf(t).getResultIntent().getSerializableExtra("dynamic")).getId());
		assertEquals("我想去露营", comments(topic.getId()).get(0).getReview_text());
	}

	@Test
	public void postersPageListsPostsAndAddsThemAsFriend() throws Exception {
		String starPhone = newUser(host, "star");
		String star = me();
		post(host, "第一条");
		Dynamic d = post(host, "第二条");
		String fanPhone = newUser(host, "follower");
		String fan = me();
		TucaoDetailActivity a = detail(d);
		a.findViewById(R.id.titlebar_right_img).performClick();
		final AddFriendActivity page = next(a, AddFriendActivity.class);
		// The page is treated as loaded once tv_likenum reads "2", the number of posts made above.
		waitFor("their posts", () -> "2".equals(text(page.getWindow().getDecorView(), R.id.tv_likenum)));
		assertEquals("star", text(page.getWindow().getDecorView(), R.id.tv_name));
		PullToRefreshGridView posts = (PullToRefreshGridView) page.findViewById(R.id.add_gried);
		assertEquals(2, posts.getRefreshableView().getAdapter().getCount());
		// a like from their page's grid (newest first)
		View like = row(posts.getRefreshableView(), 0)
				.findViewById(R.id.ii_like);
		like.performClick();
		// Liking from the first grid row must update both that row's counter and the server's
		// count for the newer post.
		shows(like, "1");
		assertEquals("1", postOf(star, d.getId()).getPraise());

		page.findViewById(R.id.lin_addfriend).performClick();
		assertEquals("已发送好友添加请求.", ShadowToast.getTextOfLatestToast());
		// After the request is sent, the add button must be disabled.
		assertFalse(page.findViewById(R.id.lin_addfriend).isEnabled());
		pushed(star, "follower 请求加你为好友");

		// once the poster agrees, their page shows 已添加
		logIn(host, starPhone);
		// The poster accepts on the server directly; the fan then logs back in and waits for the
		// poster to be in the contact list before the page is opened again.
		call(l -> g().agreeFriend(aq, fan, "", l));
		logIn(host, fanPhone);
		waitFor("friend in contacts", () -> g().getContactList().containsKey(star));
		AddFriendActivity again = Robolectric.buildActivity(AddFriendActivity.class,
				new Intent(host, AddFriendActivity.class).putExtra("info", d)).setup().get();
		// Opened fresh with the post in the info extra, the page must show 已添加 with the add button
		// disabled.
		assertEquals("已添加", text(again.getWindow().getDecorView(), R.id.tv_addfriend));
		assertFalse(again.findViewById(R.id.lin_addfriend).isEnabled());
	}

	@Test
	public void newbieGuideOpensFromTheMessageList() throws Exception {
		newUser(host, "newbie");
		ChatHistoryActivity messages = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
		ListView rows = (ListView) messages.findViewById(R.id.list);
		int guide = -1;
		// The loop keeps the last row whose nick is 新手指引, and -1 remains if there is none, which
		// fails the check below.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if ("新手指引".equals(((EMContact) rows.getAdapter().getItem(i)).getNick())) {
				guide = i;
			}
		}
		assertTrue(guide >= 0);
		rows.performItemClick(null, guide, guide);
		WebViewActivity4 page = next(messages, WebViewActivity4.class);
		assertEquals("新手指引", text(page.getWindow().getDecorView(), R.id.titlebar_title));
		// The page's web view must have loaded URL_NEW_BAI, and its back button must finish the
		// page.
		assertEquals(Global.URL_NEW_BAI, shadowOf((WebView) page.findViewById(R.id.wv_c)).getLastLoadedUrl());
		page.findViewById(R.id.titlebar_left_btn).performClick();
		assertTrue(page.isFinishing());
	}
}
