/*
 * Builds an order string from the caller's values, pays it with the pay SDK on a new thread, and
 * posts the reply string to the handler given to the constructor as a message with what == 1.
 */
package com.tellelin.framework.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付: builds the order and pays it off the main thread. The handler gets what == 1 with the pay
 * client's result string in obj (read it with PayResult).
 */
public class PayUtils {
	private Handler handler;

	public PayUtils(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额
	 */
	public void pay(String subject, String body, String price, final Activity activity) {
		// The trade number is the current time in milliseconds; each field is written as
		// key="value" and the fields are joined with &.
		final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
		// PayTask.pay blocks until the pay client answers, so it runs on a new thread instead of
		// the calling one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				// The handler delivers the message on its own looper's thread, where the caller
				// reads obj.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
