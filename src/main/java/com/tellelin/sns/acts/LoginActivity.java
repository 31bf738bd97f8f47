/*
 * Signs the user in either with the typed username and password or through a QQ, Weibo or WeChat
 * account authorized via ShareSDK. Password login passes the trimmed fields to g.login and, on
 * success, stores the response with g.setUserMain, saves the credentials and login type, and opens
 * MainActivity. Third-party login first gets a user id and token from the platform, either already
 * stored or from a fresh authorization. It then posts them as a MSG_AUTH_COMPLETE message through
 * the Handler, so thirdLogin runs on the main thread. ShareSDK is started in onCreate and stopped
 * in onDestroy, so all platform calls must fall between them.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Message codes switched on in handleMessage; the authorization paths below send the cancel,
	 * error and complete codes.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	/**
	 * Built with this activity as its Callback on the thread running onCreate, so messages posted
	 * from platform listeners are handled on the main thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ShareSDK.initSDK(this);
		handler = new Handler(this);
		aq.find(R.id.btn_login).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		aq.find(R.id.btn_reg).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(RegActivity.class);
				finish();
			}
		});

		aq.find(R.id.btn_loginqq).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize(new QQ(LoginActivity.this));
			}
		});
		aq.find(R.id.btn_loginmb).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize(new SinaWeibo(LoginActivity.this));
			}
		});
		aq.find(R.id.btn_weixin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize(new Wechat(LoginActivity.this));
			}
		});

		// Prefills the form with the values stored by keepUser and keepPwd after the last
		// successful password login.
		aq.find(R.id.et_username).text(SharedPreferencesUtils.readUser(this));
		aq.find(R.id.et_password).text(SharedPreferencesUtils.readPwd(this));
		aq.find(R.id.tv_forget).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(FindPasswordActivity.class);
			}
		});
	}

	private void login() {
		// With no connection only a toast is shown; the fields stay enabled and no loading dialog
		// opens.
		if (!CommonUtils.isNetWorkConnected(this)) {
			MToast.showToast(this, R.string.network_isnot_available,
					2000);
		} else {
			showLoadingDialog();
			// Locks the inputs and the login button so a second request cannot start while one is
			// pending; both failure callbacks unlock them, while success leaves them locked
			// because the activity finishes.
			editDisable();
			g.login(aq, aq.find(R.id.et_username).getText().toString().trim(),
					aq.find(R.id.et_password).getText().toString().trim(),
					new OnResultReturnListener() {
						@Override
						public void onFault(Throwable e) {
							editEnable();

							dismissLoadingDialog();

							MToast.showToast(LoginActivity.this,
									"网络连接失败,请稍后再试.", 2000);
						}

						@Override
						public void onError(MAppException e) {
							editEnable();
							dismissLoadingDialog();
						}

						@Override
						public void onComplete(JSONObject response) {
							// The credentials are read back from the locked fields after finish(),
							// which only schedules the activity's destruction, so the views still
							// hold the text.
							g.setUserMain(response);
							goTo(MainActivity.class);
							finish();

							SharedPreferencesUtils.keepUser(LoginActivity.this,
									aq.find(R.id.et_username).getText()
											.toString().trim());

							SharedPreferencesUtils.keepPwd(LoginActivity.this,
									aq.find(R.id.et_password).getText()
											.toString().trim());

							// "ttqjh" marks a password login; thirdLogin saves the platform tag
							// ("qq", "wb" or "wx") instead.
							SharedPreferencesUtils.keepLoginType(
									LoginActivity.this, "ttqjh");

							dismissLoadingDialog();

						}
					});
		}
	}

	private void editDisable() {
		// Wrapped in runOnUiThread so the result callbacks can call this whatever thread they
		// arrive on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				aq.find(R.id.et_username).enabled(false);
				aq.find(R.id.et_password).enabled(false);
				aq.find(R.id.btn_login).enabled(false);
			}
		});

	}

	private void editEnable() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				aq.find(R.id.et_username).enabled(true);
				aq.find(R.id.et_password).enabled(true);
				aq.find(R.id.btn_login).enabled(true);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消授权
			showToast(R.string.auth_cancel);
			dismissLoadingDialog();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			if (msg.obj != null) {
				showToast((String) msg.obj);
			} else {
				showToast(R.string.auth_error);
			}
			dismissLoadingDialog();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			showToast(R.string.auth_complete);
			// Reads the bundle built in authorize or its listener, so the keys "id", "type" and
			// "token" must match those used there.
			Bundle bundle = msg.getData();
			String id = bundle.getString("id");
			String type = bundle.getString("type");
			String token = bundle.getString("token");
			thirdLogin(type, id, token);
		}

			break;
		case MSG_LOGIN: {
			// 登录
			showToast(getString(R.string.logining, msg.obj));
		}
			break;

		case MSG_USERID_FOUND: {
			// 获取授权成功，取得用户在平台上的id
			showToast(R.string.userid_found);
		}
			break;

		}
		// Returning false lets the Handler's own handleMessage run as well; the plain Handler
		// built in onCreate adds nothing to it.
		return false;
	}

	@Override
	protected void onDestroy() {
		// 退出时释放SDK方面的资源
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	// 获取第三方授权信息
	private void authorize(Platform plat) {
		showLoadingDialog();
		// Stays empty for any other platform; the three buttons only pass QQ, SinaWeibo or Wechat.
		String type = "";
		if (plat.getName().equals(QQ.NAME)) {
			type = "qq";
		} else if (plat.getName().equals(SinaWeibo.NAME)) {
			type = "wb";
		} else if (plat.getName().equals(Wechat.NAME)) {
			type = "wx";
		}

		// A valid stored authorization with a non-empty user id skips the platform flow: for
		// example, a second QQ tap after an earlier successful one posts the stored id and token
		// straight to thirdLogin.
		if (plat.isValid()) {
			// 判断是否存在授权信息，如果存在，直接获取信息并登录
			String userId = plat.getDb().getUserId();// 获取用户账号
			if (!TextUtils.isEmpty(userId)) {
				String id = plat.getDb().getUserId();
				String token = plat.getDb().getToken();
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("token", token);
				bundle.putString("type", type);
				msg.setData(bundle);
				msg.what = MSG_AUTH_COMPLETE;
				handler.sendMessage(msg);
				return;
			}
		}

		// 如果未授权，则重新授权
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				// The message is shown on the main thread, where the dialog is closed too.
				if (plat.getName().equals(Wechat.NAME)) {
					handler.obtainMessage(MSG_AUTH_ERROR, "您尚未安装微信哦,请安装后重试.").sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_AUTH_ERROR);
				}
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				// Same name-to-tag mapping as in authorize, taken from the platform handed to the
				// callback.
				String type = "";
				if (plat.getName().equals(QQ.NAME)) {
					type = "qq";
				} else if (plat.getName().equals(SinaWeibo.NAME)) {
					type = "wb";
				} else if (plat.getName().equals(Wechat.NAME)) {
					type = "wx";
				}
				String id = plat.getDb().getUserId();
				String token = plat.getDb().getToken();
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("token", token);
				bundle.putString("type", type);
				msg.setData(bundle);
				msg.what = MSG_AUTH_COMPLETE;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				handler.sendEmptyMessage(MSG_AUTH_CANCEL);
			}

		});
		plat.SSOSetting(true);
		// The listener has to be set before this call, because the authorization result is
		// delivered only through it.
		plat.authorize();
	}

	private void thirdLogin(String type, String userId, String accessToken) {
		showLoadingDialog();
		g.thirdLogin(aq, type, userId, accessToken, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
				MToast.showToast(LoginActivity.this, "网络连接失败,请稍后再试.",
						2000);
				dismissLoadingDialog();
			}

			@Override
			public void onError(MAppException e) {
				dismissLoadingDialog();
			}

			@Override
			public void onComplete(JSONObject response) {
				g.setUserMain(response);
				goTo(MainActivity.class);
				finish();

				// Saves the platform tag received as a parameter, so the stored login type names
				// the account actually used.
				SharedPreferencesUtils.keepLoginType(LoginActivity.this, type);

				dismissLoadingDialog();
			}
		});
	}
}
