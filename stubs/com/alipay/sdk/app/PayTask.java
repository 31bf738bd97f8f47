// Stand-in for Alipay's client payment call com.alipay.sdk.app.PayTask, which can't be had here.
// A payment is never made: pay() answers "not paid" (6001) unless a test's own call to answerPaid(true) asks for 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	/**
	 * The activity is ignored. Alipay's PayTask shows its payment page over it.
	 */
	public PayTask(Activity activity) {
	}

	/** Test hook only: whether the following pay() calls answer paid (9000). */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Blocks like the real call, so run it off the main thread. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={not paid}";
	}
}
