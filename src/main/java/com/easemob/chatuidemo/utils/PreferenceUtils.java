/*
 * Keeps one lazily created instance that wraps a private SharedPreferences file, and reads the
 * chat notification switch from it.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat notification switch, in the app's preferences file beside SharedPreferencesUtils's
 * sound, vibration and speaker switches. On until turned off.
 */
public class PreferenceUtils {
	private static final String PREFERENCES_NAME = "com.tellelin.ttqjh";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";

	private static PreferenceUtils instance;
	private SharedPreferences pref;

	private PreferenceUtils(Context context) {
		// MODE_PRIVATE makes the file readable only by this app.
		pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			// The first caller's context opens the file, and the contexts of later calls are
			// ignored.
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return pref.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}
}
