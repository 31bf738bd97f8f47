/*
 * Shows the user's task list with each task's gold reward and completion state, and runs the weibo
 * and WeChat Moments share tasks through ShareSDK. onCreate loads the list from the server and
 * enables the row clicks only once it has arrived. Taps either open a child task screen, whose
 * result updates one of two finish flags, or start a share. Share results come back through the
 * PlatformActionListener callbacks, which hand work to the Handler. handleMessage then performs
 * the share or shows a toast, and a finished share reports the task to the server and marks its
 * row done.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.TaskList;
import com.tellelin.ttqjh.R;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MytaskActivity extends BaseActivity implements OnClickListener,
		PlatformActionListener, Callback {

	private TextView task_jindou, weibo__jindou, weixin_jindou, ziliao_jindou,
			start_jindou, party_jindou, xinbo_jindou, friend_jindou;

	private RelativeLayout re_shareWeibo, re_shareWeixin, re_perfect, re_sig,
			re_startActity, re_takeParty, re_sharePartyToSina,
			re_sharePartyToWeixin, re_bindSina, re_bindQQ;

	/**
	 * Server task entries in a fixed order: index 0 is the sign task, 1 the weibo share, 2 the
	 * WeChat share and 3 the profile task, matching the gold labels filled in onCreate.
	 */
	private LinkedList<TaskList> tasklist = new LinkedList<TaskList>();

	/**
	 * Completion flags for the tasks at index 0 and index 3, as "1" or "0". They are passed to the
	 * child screens as the "isfinish" extra and replaced by the value those screens return.
	 */
	private String isFinishTask1 = "0", isFinishTask2 = "0";

	/**
	 * Built in onCreate with this activity as its Callback, so every message below is handled by
	 * handleMessage on the thread that ran onCreate.
	 */
	private Handler handler;

	/**
	 * Each FOUND/COMPLETE pair shares one case in handleMessage, so a stored weibo login and a
	 * fresh authorization lead to the same share.
	 */
	private static final int MSG_USERID_FOUND1 = 1, MSG_AUTH_COMPLETE1 = 5;
	private static final int MSG_USERID_FOUND2 = 11, MSG_AUTH_COMPLETE2 = 55;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK must be initialised before getPlatform is called in onClick or handleMessage.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_mytask);
		handler = new Handler(this);

		aq.find(R.id.titlebar_title).text(R.string.mytask_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		re_sig = (RelativeLayout) findViewById(R.id.re_sig);
		re_perfect = (RelativeLayout) findViewById(R.id.re_perfect);
		re_shareWeibo = (RelativeLayout) findViewById(R.id.shareWeibo);
		re_shareWeixin = (RelativeLayout) findViewById(R.id.shareWeixin);
		re_startActity = (RelativeLayout) findViewById(R.id.re_start);
		re_takeParty = (RelativeLayout) findViewById(R.id.re_takeParty);
		re_sharePartyToSina = (RelativeLayout) findViewById(R.id.sharePartyToSina);
		re_sharePartyToWeixin = (RelativeLayout) findViewById(R.id.sharePartyToWeixin);
		re_bindSina = (RelativeLayout) findViewById(R.id.bindSina);
		re_bindQQ = (RelativeLayout) findViewById(R.id.bindQQ);
		task_jindou = (TextView) findViewById(R.id.task_jindou);
		weibo__jindou = (TextView) findViewById(R.id.weibo__jindou);
		weixin_jindou = (TextView) findViewById(R.id.weixin_jindou);
		ziliao_jindou = (TextView) findViewById(R.id.ziliao_jindou);
		start_jindou = (TextView) findViewById(R.id.start_jindou);
		party_jindou = (TextView) findViewById(R.id.party_jindou);
		xinbo_jindou = (TextView) findViewById(R.id.xinbo_jindou);
		friend_jindou = (TextView) findViewById(R.id.friend_jindou);

		// The rows get their click listeners only inside this success callback, so onClick can
		// read tasklist entries without the list still being empty.
		Global.getInstance().taskListState(aq, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
				e.printStackTrace();
			}

			@Override
			public void onError(MAppException e) {
				e.printStackTrace();
			}

			@Override
			public void onComplete(JSONObject response) {

				try {
					String dataString = response.getString("data");
					// Indexes 0 to 7 are read below, so the parsed list needs at least eight
					// entries.
					tasklist = JsonUtils.parseTaskList(dataString);
					task_jindou.setText(tasklist.get(0).getGold() + "金币");
					weibo__jindou.setText(tasklist.get(1).getGold() + "金币");
					weixin_jindou.setText(tasklist.get(2).getGold() + "金币");
					ziliao_jindou.setText(tasklist.get(3).getGold() + "金币");
					start_jindou.setText(tasklist.get(4).getGold() + "金币");
					party_jindou.setText(tasklist.get(5).getGold() + "金币");
					xinbo_jindou.setText(tasklist.get(6).getGold() + "金币");
					friend_jindou.setText(tasklist.get(7).getGold() + "金币");
					
					// A complete value of "1" replaces the gold text with the done label. Only
					// tasks 0 and 3 also set a flag, because only those two open child screens
					// that need it.
					if("1".equals(tasklist.get(0).getComplete())){
						aq.find(R.id.task_jindou).text("已完成");
						isFinishTask1="1";
					}
					if("1".equals(tasklist.get(1).getComplete())){
						aq.find(R.id.weibo__jindou).text("已完成");
					}
					if("1".equals(tasklist.get(2).getComplete())){
						aq.find(R.id.weixin_jindou).text("已完成");
					}
					if("1".equals(tasklist.get(3).getComplete())){
						aq.find(R.id.ziliao_jindou).text("已完成");
						isFinishTask2 ="1";
					}
					if("1".equals(tasklist.get(4).getComplete())){
						aq.find(R.id.start_jindou).text("已完成");
					}
					if("1".equals(tasklist.get(5).getComplete())){
						aq.find(R.id.party_jindou).text("已完成");
					}
					if("1".equals(tasklist.get(6).getComplete())){
						aq.find(R.id.xinbo_jindou).text("已完成");
					}
					if("1".equals(tasklist.get(7).getComplete())){
						aq.find(R.id.friend_jindou).text("已完成");
					}
					re_shareWeibo.setOnClickListener(MytaskActivity.this);
					re_sig.setOnClickListener(MytaskActivity.this);
					re_perfect.setOnClickListener(MytaskActivity.this);
					re_shareWeixin.setOnClickListener(MytaskActivity.this);
					re_startActity.setOnClickListener(MytaskActivity.this);
					re_takeParty.setOnClickListener(MytaskActivity.this);
					re_sharePartyToSina.setOnClickListener(MytaskActivity.this);
					re_sharePartyToWeixin
							.setOnClickListener(MytaskActivity.this);
					re_bindSina.setOnClickListener(MytaskActivity.this);
					re_bindQQ.setOnClickListener(MytaskActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.re_sig:
			// Opens the sign task screen with request code 0, passing its finish flag and gold
			// amount; onActivityResult expects result code 20 back.
			goToForResult(SigTaskActivity.class,
					new Intent().putExtra("isfinish", isFinishTask1)
							.putExtra("gold", tasklist.get(0).getGold()), 0);
			break;
		case R.id.shareWeibo:
			Platform weibo = ShareSDK.getPlatform(aq.getContext(),
					SinaWeibo.NAME);
			// The share starts only after authorize has confirmed or obtained a login.
			authorize(weibo);
			break;
		case R.id.shareWeixin:
			// The WeChat share needs no authorize step; the message goes straight to the share
			// case in handleMessage.
			handler.sendEmptyMessage(MSG_AUTH_COMPLETE2);
			break;
		case R.id.re_perfect:
			// If the profile task is already done, a toast is shown and no screen is opened.
			if("1".equals(isFinishTask2)){
				MToast.showToast(aq.getContext(), "已完成！", 2000);
				return;
			}
			goToForResult(PerfectZiliaoActivity.class,
					new Intent().putExtra("isfinish", isFinishTask2)
							.putExtra("gold", tasklist.get(3).getGold()), 0);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 20 comes from the sign task and 60 from the profile task. Without data there
		// is no "isfinish" extra to read, so the method returns early.
		if (20 == resultCode) {
			if (null == data) {
				return;
			}
			isFinishTask1=data.getExtras().getString("isfinish");
			aq.find(R.id.task_jindou).text("已完成");
		}
		
		if(60 == resultCode){
			if (null == data) {
				return;
			}
			isFinishTask2=data.getExtras().getString("isfinish");
			aq.find(R.id.ziliao_jindou).text("已完成");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		// The platform name and action together pick the branch. A finished share reports the task
		// to the server, with "1" for weibo and "2" for WeChat. A finished weibo authorization or
		// WeChat user-info step triggers the share itself.
		if (SinaWeibo.NAME.equals(platform.getName())
				&& action == Platform.ACTION_SHARE) {

			// The server call and the view updates are posted so they run on the handler's thread
			// rather than on the thread delivering the callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Global.getInstance().taskSate(aq, "1",
							new OnResultReturnListener() {

								@Override
								public void onFault(Throwable e) {
								}

								@Override
								public void onError(MAppException e) {
								}

								@Override
								public void onComplete(JSONObject response) {
									showToast("分享成功.");
									aq.find(R.id.weibo__jindou).text("已完成");
								}
							});
				}
			});

		} else if (SinaWeibo.NAME.equals(platform.getName())
				&& action == Platform.ACTION_AUTHORIZING) {
			// Authorization has just succeeded, so the weibo case of handleMessage now sends the
			// share that the click asked for.
			handler.sendEmptyMessage(MSG_AUTH_COMPLETE1);
		} else if (WechatMoments.NAME.equals(platform.getName())
				&& action == Platform.ACTION_SHARE) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Global.getInstance().taskSate(aq, "2",
							new OnResultReturnListener() {

								@Override
								public void onFault(Throwable e) {
								}

								@Override
								public void onError(MAppException e) {

								}

								@Override
								public void onComplete(JSONObject response) {
									showToast("分享成功.");
									aq.find(R.id.weixin_jindou).text("已完成");
								}
							});
				}
			});

		} else if (WechatMoments.NAME.equals(platform.getName())
				&& action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_COMPLETE2);
		}

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {

		// Any failed action ends in the error toast, including failed shares and failed
		// authorizations.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}

		handler.sendEmptyMessage(MSG_AUTH_ERROR);
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean handleMessage(Message msg) {

		// Every share case sets this activity as the listener before sharing, so the outcome comes
		// back to onComplete or onError. The weibo text and the WeChat link end with
		// Global.URL_NEW_BAI.
		switch (msg.what) {
		case MSG_USERID_FOUND1:
		case MSG_AUTH_COMPLETE1: {
			Platform weibo = ShareSDK.getPlatform(aq.getContext(),
					SinaWeibo.NAME);
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setText("上次聚会的照片已经整理出来了，你们很多人都在里面,你们有空就去看看吧!! "
					+ Global.URL_NEW_BAI + " \n");

			weibo.setPlatformActionListener(this);
			weibo.share(sp);

		}
			break;
		case MSG_USERID_FOUND2:
		case MSG_AUTH_COMPLETE2: {
			Platform weixin = ShareSDK.getPlatform(aq.getContext(),
					WechatMoments.NAME);
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_TEXT);
			sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.tellelin.ttqjh");
			sp.setTitle("紧急通缉令");

			sp.setText("依据移动互联网联合调查小组侦破，《我们聚会吧》非法盗取广大用户的情感信息，引发各种吐槽，各种活动，误导了一大批80后和90后的单身贵族，造成千百万的单身男女走入婚姻殿堂，违背了众多当事人的意愿。现在全国紧急通缉《我们聚会吧》的组织成员，大家一起传递正能量，坚决抵制任何粗暴行为，发现任何人使用《我们聚会吧》，将给予留校察看处分，还移动互联网一个清澈的环境。有关部门马上封杀这个下载链接："
					+ Global.URL_NEW_BAI);

			weixin.setPlatformActionListener(this);
			weixin.share(sp);

		}

			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void authorize(Platform plat) {
		// A valid platform already holds a login. A non-empty user id sends the FOUND message for
		// that platform, while an empty one sends nothing. An invalid platform starts SSO
		// authorization instead, and its result arrives in onComplete as ACTION_AUTHORIZING or in
		// onError.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				if (WechatMoments.NAME.equals(plat.getName())) {
					handler.sendEmptyMessage(MSG_USERID_FOUND2);
				} else {
					handler.sendEmptyMessage(MSG_USERID_FOUND1);
				}
			}
		} else {
			plat.setPlatformActionListener(this);
			plat.SSOSetting(true);
			plat.authorize();
		}
	}

}
