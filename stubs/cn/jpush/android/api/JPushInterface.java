// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service), which can't be had here.
// Keeps the intent names and extras MyReceiver reads, and whether push is stopped.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean stopped;

	/**
	 * Only logs, unlike JPush's init, which starts the push service; stopPush and resumePush here
	 * only flip a flag.
	 */
	public static void init(Context context) {
		Log.i("JPush", "init");
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		Log.i("JPush", "notification opened: " + msgId);
	}
}
