/*
 * Gives tests one shared backend server, a fresh app state for each test, and helpers that drive
 * the app as a user would. Each test starts the server once per JVM and logs chat out first, and
 * at the end waits for AQuery's request pool to empty, so no answer lands in a later test. Every
 * wait goes through waitFor, which runs the main looper until a condition holds. account and
 * switchTo build on newUser and logIn, which send Global's real requests through call, and a table
 * from user code to phone lets a test log an earlier account back in.
 */
package com.tellelin.sns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.LocationUtils;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;

import backend.BackendServer;

/**
 * Runs a test under Robolectric against the backend stand-in, which listens where the setting
 * ttqjh.server (given by the build) points Global.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so the server started by the first test serves every later test in the same JVM.
	 */
	protected static BackendServer server;
	/**
	 * Never reset between tests, so phone numbers stay unique for the whole run.
	 */
	private static int accounts;
	/** The phone of each user newUser made. */
	private static Map<String, String> phones = new HashMap<String, String>();

	@Before
	public void startBackend() throws IOException {
		if (server == null) {
			// The build must set ttqjh.server; only the text after its last colon is used, so a
			// value ending in :8080 starts the server on port 8080.
			String address = System.getProperty("ttqjh.server");
			server = BackendServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
		}
		// Set again before each test, since shadow state does not carry over from one test to the
		// next.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test is a new start of the app: no account is logged in to chat yet.
		EMChatManager.getInstance().logout();
	}

	/** Lets the requests still out answer here, so that none answers into the next test. */
	@After
	public void drainRequests() throws Exception {
		// Read by reflection from AQuery's private static field; it is null when no request has
		// been made yet, and then nothing is waited for.
		Field executor = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
		executor.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(null);
		if (requests != null) {
			// Both must hold, because a task can sit in the queue while no thread is active yet;
			// waitFor idles the main looper meanwhile, so answers are delivered during this test.
			waitFor("requests out", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
		}
	}

	/** Runs the main looper, where AQuery and the stand-ins deliver, until the condition holds. */
	public static void waitFor(String what, Condition done) {
		// A 15 second limit; fail throws AssertionError, which also ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!done.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Each round runs what is queued on the main looper, then sleeps 5 ms so background
			// threads can post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds runs the work queued by the step that made it
		// true, so even a condition true at once idles the looper once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A single-method interface, so tests pass lambdas as conditions.
	 */
	public interface Condition {
		boolean holds();
	}

	public static void waitForToast(final String text) {
		waitFor("toast " + text, new Condition() {
			public boolean holds() {
				// Only the latest toast counts: if another toast appears after the matching one
				// before a check, the wait goes on until it times out.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The activity that the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// Built from the very intent the app started, so the extras it put in reach the new
		// screen; setup runs create, start, post-create, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** MainActivity with the tab of that button shown. */
	public static MainActivity mainOn(int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		// Idles once so the work queued by the tab click runs; it does not wait for network
		// answers.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** MainActivity, once the given screen has handed on to it and finished. */
	public static MainActivity mainAfter(final Activity screen) {
		// The screen must call finish itself, and only then is MainActivity's intent read from it.
		waitFor(screen.getClass().getSimpleName() + " to hand on", () -> screen.isFinishing());
		return next(screen, MainActivity.class);
	}

	/** Main on its wall tab showing the named tab (最热, 最新, 话题, 附近), its first page loaded. */
	public static PullToRefreshGridView wall(MainActivity main, String tab) {
		// After the click it waits for fh, whose first child holds one TextView per tab.
		main.findViewById(R.id.btn_container_2).performClick();
		waitFor("wall", () -> main.findViewById(R.id.fh) != null);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fh)).getChildAt(0);
		// Every tab whose text equals the name is clicked; if none matches, nothing is clicked and
		// the default tab's feed is returned.
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tab.equals(((TextView) tabs.getChildAt(i)).getText().toString()))
				tabs.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shown(main);
	}

	/** The feed grid shown, its first page loaded. */
	public static PullToRefreshGridView shown(Activity a) {
		// A one-element array lets the lambda hand out the grid it found, since a lambda cannot
		// assign a local variable.
		final PullToRefreshGridView[] grid = new PullToRefreshGridView[1];
		waitFor("feed", () -> {
			grid[0] = find(a.getWindow().getDecorView());
			// Also waits for an adapter, because the grid can be found before its first page is
			// loaded.
			return grid[0] != null && grid[0].getRefreshableView().getAdapter() != null;
		});
		return grid[0];
	}

	public static PullToRefreshGridView find(View v) {
		// Depth first, in child order; only a grid that isShown counts, so a grid on a hidden tab
		// is passed over and the search goes on.
		if (v instanceof PullToRefreshGridView && v.isShown())
			return (PullToRefreshGridView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PullToRefreshGridView g = find(((ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		return null;
	}

	/**
	 * The device at that place, which the platform's geocoder knows by that address. LocationUtils
	 * starts anew, as in a new process: it is one per process and keeps the first context.
	 */
	public static void located(Location where, Address address) throws Exception {
		// Clears the singleton so that the next getInstance makes a new one with Global as its
		// context; the coordinates it last kept go back to 0 as well.
		Field instance = LocationUtils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LocationUtils.lastLat = LocationUtils.lastLon = 0;
		LocationManager lm = (LocationManager) g().getSystemService(Context.LOCATION_SERVICE);
		// GPS's last known place becomes where, for any code that asks the location manager.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, where);
		Method client = LocationUtils.class.getDeclaredMethod("getLocClient");
		client.setAccessible(true);
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		// getLocClient is private, so it is invoked by reflection on the new instance, and the
		// geocoder is read from the client's private field; getInstance must come after the reset
		// above, or the old instance's geocoder would be set.
		Geocoder platform = (Geocoder) geocoder.get(client.invoke(LocationUtils.getInstance(g())));
		// Every lookup on that geocoder then answers with this one address, whatever place it is
		// asked about.
		shadowOf(platform).setFromLocation(Arrays.asList(address));
	}

	/** A small picture file, as the camera or gallery would give. */
	public static File picture(String name) throws IOException {
		// Written to the app's cache dir under the given name; an existing file of that name is
		// overwritten.
		File file = new File(Global.getInstance().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		return file;
	}

	/** A plain screen to hand Global's calls and the app's views, as any of the app's screens would. */
	public static Activity screen() {
		// Robolectric's plain Activity, created, started and resumed, with no layout of its own.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	public static Global g() {
		return Global.getInstance();
	}

	/** The app's user. */
	public static String me() {
		// Right after logIn this is the code of the account just logged in, which newUser relies
		// on.
		return Global.getUserInstance().getUser();
	}

	public interface Request {
		/**
		 * Takes the listener so that a lambda can pass it to any of Global's request methods.
		 */
		void send(OnResultReturnListener l);
	}

	/** Sends one of Global's requests and waits for the server's answer; an error or fault fails the test. */
	public static JSONObject call(Request request) {
		// Holds the response or the exception from whichever callback comes; a null response never
		// ends the wait, which then times out after 15 seconds.
		final Object[] answer = new Object[1];
		request.send(new OnResultReturnListener() {
			public void onComplete(JSONObject response) {
				answer[0] = response;
			}

			public void onError(MAppException e) {
				answer[0] = e;
			}

			public void onFault(Throwable e) {
				answer[0] = e;
			}
		});
		waitFor("server answer", () -> answer[0] != null);
		// MAppException is checked first because it is a Throwable too; errors fail with their
		// message, onFault throwables with their string form.
		if (answer[0] instanceof MAppException) {
			fail(((MAppException) answer[0]).getMessage());
		} else if (answer[0] instanceof Throwable) {
			fail(String.valueOf(answer[0]));
		}
		return (JSONObject) answer[0];
	}

	/**
	 * A new account, registered and logged in through Global as RegNextActivity and LoginActivity
	 * do, and set as the app's user. Returns its phone; the password is "secret1".
	 */
	public static String newUser(Activity activity, String nick) throws IOException {
		// Gender "1" and this birthday are the defaults for tests that need no particular profile.
		return newUser(activity, nick, "1", "1990-01-01");
	}

	public static String newUser(final Activity activity, final String nick, final String gender, final String birthday)
			throws IOException {
		// The counter is bumped first: the first account gets 13900000001 and the 12th gets
		// 13900000012; past 9999 the number grows by a digit, so the 10000th is 139000010000.
		final String phone = "1390000" + String.format("%04d", ++accounts);
		// The head picture is named after the phone, so each account has its own file.
		final File head = picture(phone + ".png");
		// Registration must answer before login is tried; call waits for the answer and fails the
		// test on an error.
		call(l -> g().register(new AQuery(activity), phone, "", "secret1", nick, birthday, gender, head, l));
		logIn(activity, phone);
		// me() now gives the new account's user code, so the table maps that code to its phone for
		// switchTo.
		phones.put(me(), phone);
		return phone;
	}

	/** Logs the app in with that phone as LoginActivity does, leaving chat to MainActivity. */
	public static void logIn(final Activity activity, final String phone) {
		// The login answer goes to setUserMain, which sets the app's user and saves its contacts
		// in the background (see waitForContacts).
		g().setUserMain(call(l -> g().login(new AQuery(activity), phone, "secret1", l)));
	}

	/**
	 * A new account (newUser) after the last one logged out of Global, its contact list saved; with
	 * chat, logged in to chat too as MainActivity does. Returns its user code.
	 */
	public static String account(Activity activity, String nick, boolean chat) throws IOException {
		return account(activity, nick, "1", "1990-01-01", chat);
	}

	public static String account(Activity activity, String nick, String gender, String birthday, boolean chat)
			throws IOException {
		// Global's logout comes first, so the new account does not start from the previous user's
		// state; chat is not logged out here.
		g().logout();
		newUser(activity, nick, gender, birthday);
		// Waits for the contacts save started by setUserMain before logging in to chat or
		// returning.
		waitForContacts();
		if (chat) {
			chatLogIn();
		}
		// Returns the user code, unlike newUser, which returns the phone.
		return me();
	}

	/** Logs the app's user out of Global and that user (made by newUser) in, as LoginActivity does. */
	public static void switchTo(Activity activity, String user) {
		g().logout();
		// The user must be a code that newUser made in this JVM; any other code gives login a null
		// phone.
		logIn(activity, phones.get(user));
		waitForContacts();
	}

	/** setUserMain saves the contact list, with its "申请与通知" entry, in the background. */
	private static void waitForContacts() {
		// Only the presence of that key is checked, not the rest of the list.
		waitFor("contacts", () -> g().getContactList().containsKey("item_new_friends"));
	}

	/** Logs chat in as the app's user, as MainActivity does. */
	public static void chatLogIn() {
		// Uses the logged-in user's ease value as the chat password. It returns without waiting;
		// only an error reaches the test, as a failure thrown in whichever thread calls back.
		EMChatManager.getInstance().login(me(), Global.getUserInstance().getEase(), new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
				fail(message);
			}
		});
	}

	/** A post by the app's user, as PhotoNextActivity sends it and the wall lists hand it on. */
	public static Dynamic post(final Activity activity, final String text) throws Exception {
		// null goes as sendDynamic's third argument; the answer's data string is parsed into the
		// Dynamic that tests then pass as an extra.
		JSONObject posted = call(l -> g().sendDynamic(new AQuery(activity), text, null, l));
		return JsonUtils.parse2Obj(posted.getString("data"), Dynamic.class);
	}

	/** The bytes the server gives at that address. */
	public static byte[] bytes(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads in 4 KB chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static String text(View root, int id) {
		// The view must be a TextView: any other type throws ClassCastException, and an id that is
		// not found throws NullPointerException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Row i as the list draws it. */
	public static View row(AdapterView<?> list, int i) {
		// A fresh view on each call, since convertView is null; when a ListView has headers, its
		// adapter is a wrapper and the position counts the header rows.
		return list.getAdapter().getView(i, null, list);
	}

	/** The items an adapter view shows, without list headers. */
	public static List<Object> rows(AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		// Only one wrapper level is removed, the one a ListView adds for headers and footers.
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		List<Object> rows = new ArrayList<Object>();
		// A view with no adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	/** A touch on the view, as a finger gives it. */
	public static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, at (5, 5) inside the view, and the event
		// goes through dispatchTouchEvent as a real touch would.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	/** A drag on the list by dy pixels, as a finger pulls (dy > 0 down from the top, dy < 0 up at the end). */
	public static void pull(PullToRefreshBase<?> ptr, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts near the top for a pull down and low on the screen for a pull up: with dy = 400
		// the moves go 30, 50, up to 410 and the lift is at 410, while with dy = -400 they go from
		// 1500 to 1100.
		float y = dy > 0 ? 10 : 1500;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Twenty moves of dy/20 each, all stamped with the same time as the down.
		for (int i = 1; i <= 20; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy * i / 20, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Scrolls the list to its last row, as a finger does. */
	public static void scrollToEnd(PullToRefreshAdapterViewBase<? extends AbsListView> ptr) {
		AbsListView list = ptr.getRefreshableView();
		int n = list.getAdapter().getCount();
		// A first visible row of 0 and a visible count equal to the total mark the last row as
		// visible, and the idle state that follows lets the grid act on reaching its end.
		ptr.onScroll(list, 0, n, n);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
