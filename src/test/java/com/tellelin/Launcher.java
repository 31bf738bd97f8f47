/*
 * Starts from WelcomeActivity and prints the texts of every visible view. When a nick is given, it
 * first makes the account through Global, then fills in the real login form with that phone and
 * the fixed password, waits for MainActivity, and prints its texts too.
 */
package com.tellelin;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelin.sns.AppTest;
import com.tellelin.sns.acts.LoginActivity;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.acts.WelcomeActivity;
import com.tellelin.ttqjh.R;

/**
 * The start: opens the app from its launcher under Robolectric, against the backend stand-in, and
 * prints each screen's texts. With -Dnick=NAME it registers an account through the app and logs
 * in with it on LoginActivity. Run: mvn -B test -Dtest=Launcher -Dnick=Ann (see README).
 */
public class Launcher extends AppTest {

	@Test
	public void open() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The condition holds at once, so this only idles the main looper one time, which lets the
		// welcome screen's queued work run before printing.
		waitFor("launch", new Condition() {
			public boolean holds() {
				return true;
			}
		});
		print(welcome);
		String nick = System.getProperty("nick");
		if (nick == null) {
			return;
		}
		// newUser already logs in through Global; the form below logs in again, this time through
		// the screens.
		String phone = newUser(welcome, nick);
		welcome.findViewById(R.id.LoginBtn).performClick();
		final LoginActivity login = next(welcome, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		MainActivity main = mainAfter(login);
		System.out.println("logged in as " + phone + " / secret1");
		print(main);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its children, so nothing on a
		// hidden tab prints.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and typed text print; empty
		// texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
