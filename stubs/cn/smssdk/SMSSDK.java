// Stand-in for SMSSDK (cn.smssdk.SMSSDK), the SMS verification service, which can't be had here.
// A requested code is written to the log as the phone would receive it, and only that code passes.
// Results reach the registered handlers on the main looper.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	/** Last code sent, by country + phone. */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void initSDK(Context context, String appKey, String appSecret) {
		// No service to sign in to: any key works with the stand-in.
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * No SMS goes out and the country and phone are not checked. SMSSDK sends the code to the
	 * phone through its service and reports an error for a number it rejects.
	 */
	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(country + phone, code);
		}
		Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": verification code " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	/**
	 * Checks only against the latest code kept here for this country and phone, with no request to
	 * the service. A phone that never asked for a code fails, and so does a code from an earlier
	 * request.
	 */
	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (codes) {
			sent = codes.get(country + phone);
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Exception("wrong verification code"));
		}
	}

	/** Test hook: the last code sent to this phone (country 86), or null. */
	public static String lastCodeFor(String phone) {
		synchronized (codes) {
			return codes.get("86" + phone);
		}
	}

	private static void report(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : handlers) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
