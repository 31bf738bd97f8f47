package com.tellelin.sns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.androidquery.AQuery;
import com.easemob.chat.EMChatManager;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;

import backend.BackendServer;

/**
 * Runs a test under Robolectric against the backend stand-in, which listens where the setting
 * ttqjh.server (given by the build) points Global.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;
	private static int accounts;

	@Before
	public void startBackend() throws IOException {
		if (server == null) {
			String address = System.getProperty("ttqjh.server");
			server = BackendServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test is a new start of the app: no account is logged in to chat yet.
		EMChatManager.getInstance().logout();
	}

	/** Runs the main looper, where AQuery and the stand-ins deliver, until the condition holds. */
	public static void waitFor(String what, Condition done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitForToast(final String text) {
		waitFor("toast " + text, new Condition() {
			public boolean holds() {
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
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A small picture file, as the camera or gallery would give. */
	public static File picture(String name) throws IOException {
		File file = new File(Global.getInstance().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		return file;
	}

	/**
	 * A new account, registered and logged in through Global as RegNextActivity and LoginActivity
	 * do, and set as the app's user. Returns its phone; the password is "secret1".
	 */
	public static String newUser(Activity activity, String nick) throws IOException {
		final String phone = "1390000" + String.format("%04d", ++accounts);
		final AQuery aq = new AQuery(activity);
		final JSONObject[] answer = new JSONObject[1];
		OnResultReturnListener listener = new OnResultReturnListener() {
			public void onComplete(JSONObject response) {
				answer[0] = response;
			}

			public void onError(MAppException e) {
				fail(e.getMessage());
			}

			public void onFault(Throwable e) {
				fail(String.valueOf(e));
			}
		};
		Global g = Global.getInstance();
		g.register(aq, phone, "", "secret1", nick, "1990-01-01", "1", picture(phone + ".png"), listener);
		waitFor("registration", new Condition() {
			public boolean holds() {
				return answer[0] != null;
			}
		});
		answer[0] = null;
		g.login(aq, phone, "secret1", listener);
		waitFor("login", new Condition() {
			public boolean holds() {
				return answer[0] != null;
			}
		});
		g.setUserMain(answer[0]);
		return phone;
	}
}
