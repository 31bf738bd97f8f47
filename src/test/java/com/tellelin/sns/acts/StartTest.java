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

import android.view.View;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

/** Jobs 1 and 2: start-up and launch with auto-login. */
public class StartTest extends AppTest {

	@Test
	public void startUpPreparesTheApp() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
		assertNotNull(Global.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void launchWithoutSavedLoginLeavesTheButtons() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor("update check", new Condition() {
			public boolean holds() {
				return true;
			}
		});
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.LoginBtn).getVisibility());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void launchWithSavedPasswordLoginOpensMain() throws Exception {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		String phone = newUser(first, "auto");
		SharedPreferencesUtils.keepUser(first, phone);
		SharedPreferencesUtils.keepPwd(first, "secret1");
		SharedPreferencesUtils.keepLoginType(first, "ttqjh");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor("auto-login", new Condition() {
			public boolean holds() {
				return welcome.isFinishing();
			}
		});
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals(Global.getUserInstance().getUser(), EMChatManager.getInstance().getCurrentUser());
		assertNotNull(MainActivity.getInstance());
		assertFalse(main.isFinishing());
	}
}
