/*
 * Confirms a phone number by SMS code during sign-up. initSDK sets up the SMS library, registers a
 * result handler and starts a countdown thread that requests the first code. That thread posts
 * each remaining second to a UI handler, which relabels the resend button and re-enables it at
 * zero. A correct code, submitted with country code "86", leads to RegNextActivity with the same
 * extras, while back returns them to RegActivity.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MToast;
import com.tellelin.ttqjh.R;

public class PhoneConfirmActivity extends BaseActivity {
	/**
	 * True while a new code may be requested; a countdown thread clears it when it sends a
	 * request, and the zero tick sets it again.
	 */
	private boolean isCD = true;
	private EventHandler eventHandler;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_confirm);
		aq.find(R.id.titlebar_title).text(R.string.phone_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.btn_ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SMSSDK.submitVerificationCode("86", getIntent().getStringExtra("phone"), aq.find(R.id.edit_phone)
						.getText().toString());
			}
		});
		initSDK();

		aq.find(R.id.btn_resend).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during the countdown skips the request but still starts another countdown
				// thread.
				new Thread(new CooldownRunnable()).start();
			}
		});
	}

	private void initSDK() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the seconds left; for example, 42 shows the 42-second label and
				// keeps the button disabled.
				int time = msg.what;
				if (time == 0) {
					aq.find(R.id.btn_resend).enabled(true).text("重新获取");
					isCD = true;
				} else {
					aq.find(R.id.btn_resend).enabled(false).text(time + "秒后重获");
				}
			}

		};
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

		eventHandler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				// Only the code-check event with a non-null payload is handled. A Throwable payload means the
				// code was rejected.
				if (data == null || event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					return;
				}
				if (data instanceof Throwable) {
					runOnUiThread(new Runnable() {
						public void run() {
							MToast.showToast(PhoneConfirmActivity.this, "请输入正确的验证码", 2000);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							MToast.showToast(PhoneConfirmActivity.this, "验证通过", 2000);
						}
					});
					// Forwarding getIntent() hands the phone, password and email extras on to the
					// next step.
					goTo(RegNextActivity.class, getIntent());
					finish();
				}
			}
		};
		SMSSDK.registerEventHandler(eventHandler);

		new Thread(new CooldownRunnable()).start();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the handler registered in initSDK.
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	@Override
	public void onBackPressed() {
		// Sending the received intent back lets RegActivity refill its fields.
		goTo(RegActivity.class, getIntent());
		finish();
	}

	class CooldownRunnable implements Runnable {

		@Override
		public void run() {
			if (isCD) {
				isCD = false;
				SMSSDK.getVerificationCode("86", getIntent().getStringExtra("phone"));
			}
			// Sends 61 ticks, from 60 down to 0, one second apart. Tick 0 re-enables the resend
			// button. The count stops once the screen is finishing.
			int time = 60;
			while (time >= 0 && !isFinishing()) {
				try {
					handler.sendEmptyMessage(time);
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time--;
			}
		}

	}
}
