/*
 * Acts as the launch screen. onCreate starts a forced update check, and only its result (no update
 * found, or the user cancelling the update dialog) leads into autoLogin. autoLogin reads the saved
 * login type and either logs in with the stored username and password or hands a QQ, Weibo or
 * WeChat platform to authorize, which the three platform icons also call. authorize posts the
 * platform user id, token and type code to the handler, whose handleMessage passes them to
 * thirdLogin. That login saves the type on success, so the next launch repeats it, while the
 * register and login buttons leave this screen.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 启动页面
 * 
 *
 */
public class WelcomeActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Built in onCreate with this activity as its callback, so every message posted from the
	 * platform listeners is handled by handleMessage on the thread that ran onCreate.
	 */
	private Handler handler;
	/**
	 * Codes for handleMessage; authorize posts MSG_AUTH_CANCEL, MSG_AUTH_ERROR and
	 * MSG_AUTH_COMPLETE.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private TextView loginBtn;
	private TextView registerBtn;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		handler = new Handler(this);
		ShareSDK.initSDK(this);
		// Auto popup is off so the update listener below decides when the dialog appears.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Only the cancel status continues into autoLogin; any other button status leaves the
		// screen as it is.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				// 版本更新中的取消
				case 6:
					autoLogin();
					break;
				}

			}
		});

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only the no-update status goes straight into autoLogin; statuses 0, 7 and 2 show
				// the update dialog first, and 3 or any unlisted status leaves the user on the
				// welcome buttons.
				switch (updateStatus) {
				case 0: // has update
				case 7:// re install
					UmengUpdateAgent.showUpdateDialog(WelcomeActivity.this, updateInfo);
					break;
				case 1: // has no update
					autoLogin();
					break;
				case 2: // none wifi
					UmengUpdateAgent.showUpdateDialog(WelcomeActivity.this, updateInfo);
					break;
				case 3: // time out
					break;

				}
			}
		});
		// Automatic login is reached only through this check's listeners, never directly from
		// onCreate.
		UmengUpdateAgent.forceUpdate(this);
		init4thridlogin();
		registerBtn = (TextView) findViewById(R.id.registerBtn);
		loginBtn = (TextView) findViewById(R.id.LoginBtn);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(WelcomeActivity.this, RegActivity.class);
				startActivity(i);
				// Both buttons close the welcome screen after starting the next one, so back does
				// not return here.
				finish();
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(LoginActivity.class);
				finish();
			}
		});
	}

	/** 
	 * 按上次保存的登录方式自动登录
	 */ 
	private void autoLogin()
	{
		// Without a network only the toast appears and the user stays on this screen.
		if (!CommonUtils.isNetWorkConnected(this)) {
			MToast.showToast(this, R.string.network_isnot_available, 2000);
		} else {
			String username = SharedPreferencesUtils.readUser(this);
			String password = SharedPreferencesUtils.readPwd(this);
			// The codes qq, wb and wx match those authorize derives and thirdLogin saves; any
			// other saved value, including an empty one, does nothing.
			String type = SharedPreferencesUtils.readLoginType(this);
			if ("qq".equals(type)) {
				authorize(new QQ(this));
			} else if ("wb".equals(type)) {
				authorize(new SinaWeibo(this));
			}  else if ("wx".equals(type)) {
				authorize(new Wechat(this));
			}
			else if ("ttqjh".equals(type))
			{
				// An empty saved username skips the login entirely.
				if (!"".equals(username)) {
					showLoadingDialog();
					g.login(aq, username, password, new OnResultReturnListener() {

						@Override
						public void onFault(Throwable e) {
							dismissLoadingDialog();
							MToast.showToast(WelcomeActivity.this, "网络连接失败,请稍后再试.", 2000);
							// On a network fault the welcome screen closes after the toast.
							finish();
						}

						@Override
						public void onError(MAppException e) {
							dismissLoadingDialog();
							// A rejected login sends the user to the login screen instead.
							goTo(LoginActivity.class);
							finish();
						}

						@Override
						public void onComplete(JSONObject response) {
							// The response is stored as the current user before MainActivity
							// opens.
							g.setUserMain(response);
							goTo(MainActivity.class, new Intent());
							finish();
							dismissLoadingDialog();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Exchanges a platform user id and token for an app login. The type is saved only on success,
	 * so a failed platform is not retried by the next autoLogin.
	 */
	private void thirdLogin(final String type,String id,String token) {
		showLoadingDialog();
		g.thirdLogin(aq, type, id, token, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
				dismissLoadingDialog();
				MToast.showToast(WelcomeActivity.this, "网络连接失败,请稍后再试.", 2000);
			}

			@Override
			public void onError(MAppException e) {
				// On rejection only the dialog closes and the user stays here.
				dismissLoadingDialog();
			}

			@Override
			public void onComplete(JSONObject response) {
				g.setUserMain(response);
				goTo(MainActivity.class);
				finish();
				SharedPreferencesUtils.keepLoginType(WelcomeActivity.this, type);
				dismissLoadingDialog();
			}
		});
	}
	
	private void init4thridlogin() {
		aq.find(R.id.iv_loginqq).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authorize(new QQ(WelcomeActivity.this));
			}
		});
		aq.find(R.id.iv_loginwb).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authorize(new SinaWeibo(WelcomeActivity.this));
			}
		});
		aq.find(R.id.iv_loginwx).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authorize(new Wechat(WelcomeActivity.this));
			}
		});
		
	}
	
	/**
	 * The loading dialog shown here is closed by handleMessage on cancel or error, or by
	 * thirdLogin's callbacks after a complete message.
	 */
	private void authorize(final Platform plat) {
		showLoadingDialog();
		// Stays empty for any platform other than the three checked.
		String type="";
		if (plat.getName().equals(QQ.NAME)) {
			type = "qq";
		} else if (plat.getName().equals(SinaWeibo.NAME)) {
			type = "wb";
		}else if (plat.getName().equals(Wechat.NAME)) {
			type = "wx";
		}
		// A platform already holding a valid session with a user id skips authorization and posts
		// the same complete message that onComplete would send.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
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

		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// The message is shown on the main thread, where the dialog is closed too. For
				// WeChat it says the WeChat client is not installed.
				if (platform.getName().equals(Wechat.NAME)) {
					handler.obtainMessage(MSG_AUTH_ERROR, "您尚未安装微信哦,请安装后重试.").sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_AUTH_ERROR);
				}
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> result) {
				// Derives the type from the platform passed back, with the same mapping as above.
				String type="";
				if (plat.getName().equals(QQ.NAME)) {
					type = "qq";
				} else if (plat.getName().equals(SinaWeibo.NAME)) {
					type = "wb";
				}else if (plat.getName().equals(Wechat.NAME)) {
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
		// The result arrives through the listener set above, not as a return value.
		plat.authorize();
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_USERID_FOUND: {
			showToast(R.string.userid_found);
		}
			break;
		case MSG_LOGIN: {
			showToast(getString(R.string.logining, msg.obj));
		}
			break;
		case MSG_AUTH_CANCEL: {
			showToast(R.string.auth_cancel);
			dismissLoadingDialog();
		}
			break;
		case MSG_AUTH_ERROR: {
			if (msg.obj != null) {
				showToast((String) msg.obj);
			} else {
				showToast(R.string.auth_error);
			}
			dismissLoadingDialog();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// Reads back the bundle authorize packed; thirdLogin then closes the dialog authorize
			// opened.
			showToast(R.string.auth_complete);
			Bundle bundle = msg.getData();
			String id = bundle.getString("id");
			String type = bundle.getString("type");
			String token = bundle.getString("token");
			thirdLogin(type,id,token);
		}
			break;
		}

		return false;
	}
	

}
