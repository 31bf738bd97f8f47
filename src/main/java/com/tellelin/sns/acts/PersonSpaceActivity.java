/*
 * Shows another member's profile page, drawn from a locally cached copy when one exists and
 * otherwise from the server. onCreate wires the title bar and calls getUserInfo, which reads the
 * "usercode" extra and runs init to bind the user's fields and action buttons. It then attaches
 * the visitor grid, gift grid and photo gallery, and writes the fetched user back to the cache.
 * With a cached copy the page is drawn at once, and a second request replaces the grids, gallery
 * and cache without re-running init. The user field is shared by every handler, and init must
 * assign hg before any gallery adapter is set.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.framework.ui.ThemeImageView;
import com.tellelin.framework.utils.EaseUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.Gift4SpaceAdapter;
import com.tellelin.sns.adpters.VisitorAdapter;
import com.tellelin.sns.entities.User;
import com.tellelin.sns.ui.ChooseHeadView2;
import com.tellelin.sns.ui.GalleryAdapter;
import com.tellelin.sns.ui.PhotoGallery;
import com.tellelin.sns.ui.ReportDialog;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.TempUserDao;
import com.easemob.chatuidemo.domain.EasemobUser;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSpaceActivity extends BaseActivity {
	/**
	 * Null until the cache read or the server reply supplies it, which is why the report handler
	 * checks it first.
	 */
	private User user;
	private GridView gvVisitor;
	private GridView gvGift;
	private PhotoGallery hg;
	private ChooseHeadView2 chv;
	/**
	 * Stays true until init has run once, so onResume only rebinds a page that already has a user.
	 */
	private boolean isFirst = true;
	private RelativeLayout ageandsex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendspace);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The report button works before the profile loads; a tap with no user yet does nothing.
		aq.find(R.id.titlebar_right).visibility(View.VISIBLE).text("举报").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user != null) {
					ReportDialog report = new ReportDialog(aq, aq.getContext(), R.style.Translucent_NoTitle,
							user.getUser(), "人");
					report.show();
				}
			}
		});
		aq.find(R.id.titlebar_right_btn).image(R.drawable.edit_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(MySpaceEditActivity.class);
			}
		});
		getUserInfo();
	}

	/**
	 * Requires a non-null user. Besides binding the header, detail fields and action buttons, it
	 * looks up hg and creates chv, which the adapter calls and onActivityResult later rely on.
	 */
	private void init() {
		aq.find(R.id.titlebar_title).text(user.getUser_name() + "的地盘");
		updateTheme();
		ageandsex = (RelativeLayout) findViewById(R.id.ageandsex);
		CircleUserImageView civ = (CircleUserImageView) findViewById(R.id.iv_portrait);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_location = (TextView) findViewById(R.id.tv_location);
		ImageView sex = (ImageView) findViewById(R.id.iv_sex);
		TextView tv_age = (TextView) findViewById(R.id.tv_age);
		TextView meilizhi = (TextView) findViewById(R.id.meilizhi);// 魅力值
		TextView tv_grqm = (TextView) findViewById(R.id.tv_grqm);// 个人签名
		TextView tv_zy = (TextView) findViewById(R.id.tv_zy);// 职业
		TextView tv_gg = (TextView) findViewById(R.id.tv_gg);// 公司
		TextView tv_xuexiao = (TextView) findViewById(R.id.tv_xuexiao);// 毕业学校
		TextView tv_interest = (TextView) findViewById(R.id.aaaa);// 兴趣爱好
		TextView tv_haunt = (TextView) findViewById(R.id.cccc);// 常去地
		hg = (PhotoGallery) findViewById(R.id.hlv_head);
		chv = new ChooseHeadView2(this);
		civ.setImageUrl(user.getHead_image());
		tv_name.setText(user.getUser_name());
		tv_location.setText(user.getCity_area());
		tv_name.setVisibility(View.VISIBLE);
		tv_location.setVisibility(View.VISIBLE);
		// Gender "1" picks the male icon and blue badge; any other value, including null, picks
		// the female icon and red badge.
		sex.setBackgroundResource("1".equals(user.getGender()) ? R.drawable.usersmall_male
				: R.drawable.usersmall_female);
		tv_age.setText(user.getAge());
		if ("1".equals(user.getGender())) {
			ageandsex.setBackgroundResource(R.drawable.corners_sex_blue);
		} else {
			ageandsex.setBackgroundResource(R.drawable.corners_sex_red);
		}
		ageandsex.setVisibility(View.VISIBLE);
		meilizhi.setText(user.getCharm());
		tv_zy.setText(user.getOccupation());
		tv_gg.setText(user.getCompany());
		tv_xuexiao.setText(user.getSchool());
		tv_interest.setText(user.getInterest());
		tv_haunt.setText(user.getHaunt());
		tv_grqm.setText(user.getSignnature());

		// The whole User object goes to GiftActivity as the "user" extra.
		aq.find(R.id.ll_1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gift = new Intent();
				gift.putExtra("user", user);
				goTo(GiftActivity.class, gift);
			}
		});
		aq.find(R.id.ll_2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 环信聊天
				Set<String> friendsSet = Global.getInstance().getContactList().keySet();
				// A member who is not a contact is first written to the temporary contact store,
				// updated if a record exists and inserted otherwise. This way a local record with
				// nick, gender and icon exists before the chat opens.
				if (!friendsSet.contains(user.getUser())) {
					EasemobUser ease = new EasemobUser();
					ease.setUsername(user.getUser());
					ease.setNick(user.getUser_name());
					ease.setGender(user.getGender());
					ease.setIcon(user.getHead_image());
					EaseUtils.setUserHeader(ease);
					if (Global.getInstance().getTempContactList().containsKey(ease.getUsername())) {
						TempUserDao.getInstance().updateContact(ease);
					} else {
						TempUserDao.getInstance().saveContact(ease);
					}
				}
				startActivity(new Intent(PersonSpaceActivity.this, ChatActivity.class).putExtra("userId", user.getUser())
						.putExtra("nick", user.getUser_name()));
			}
		});
		aq.find(R.id.ll_3).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled on tap and not re-enabled here. The toast shows at once
				// whatever the server answers, since every callback is empty.
				v.setEnabled(false);
				Global.getInstance().addFriend(aq, user.getUser(), "", new OnResultReturnListener() {

					@Override
					public void onFault(Throwable exception) {

					}

					@Override
					public void onError(MAppException ex) {

					}

					@Override
					public void onComplete(JSONObject response) {

					}
				});
				MToast.showToast(aq.getContext(), "已发送好友添加请求.", 2000);
			}
		});
		aq.find(R.id.ll_4).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the friend button: disabled on tap, result ignored, confirmation
				// shown immediately.
				v.setEnabled(false);
				g.inviteAct(aq, user.getUser(), new OnResultReturnListener() {

					@Override
					public void onFault(Throwable exception) {

					}

					@Override
					public void onError(MAppException ex) {

					}

					@Override
					public void onComplete(JSONObject response) {

					}
				});
				showToast("已发送邀请信息.");
			}
		});
		isFirst = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the cached path init already ran inside onCreate, so the first resume binds the page
		// a second time. On the server path it is skipped until the reply has called init.
		if (!isFirst) {
			init();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded to chv, which only exists once init has run.
		chv.onActivityResult(requestCode, resultCode, data);
	}

	private void getUserInfo() {
		String userCode = getIntent().getStringExtra("usercode");
		// A null result means there is no cached copy, so nothing is bound until the server
		// answers.
		user = Global.readCachedUserInfo(userCode);
		if (user == null) {
			g.userInfo(aq, userCode, new OnResultReturnListener() {

				@Override
				public void onFault(Throwable exception) {

				}

				@Override
				public void onError(MAppException ex) {

				}

				@Override
				public void onComplete(JSONObject response) {
					try {
						String data = response.getString("data");
						// init runs right after the user is parsed because hg must be looked up
						// before the gallery adapter below is set.
						user = JsonUtils.parse2Obj(data, User.class);
						init();
						// When the member is already a contact, the add-friend icon, label and
						// container are disabled so no second request can be sent.
						if (Global.getInstance().getContactList().containsKey(user.getUser())) {
							aq.find(R.id.ib_3).image(R.drawable.a_addfriend_ok).enabled(false);
							aq.find(R.id.ii_3).text("已添加").enabled(false);
							aq.find(R.id.ll_3).enabled(false);
						}
						// Head images, visitors and gifts are parsed from nested keys of the same
						// "data" object, separately from the User fields. A JSONException in any
						// step skips everything after it, including the cache write.
						user.setHeadlist(JsonUtils.parse2HeadList(new JSONObject(data).getString("member_head_image")));
						user.setVisitorlist(JsonUtils.parse2VisitorList(new JSONObject(data).getString("visitor")));
						user.setGiftlist(JsonUtils.parse2GiftList(new JSONObject(data).getString("gift")));
						gvVisitor = (GridView) findViewById(R.id.gv_visitor);
						gvGift = (GridView) findViewById(R.id.gv_gift);
						VisitorAdapter adapter1 = new VisitorAdapter(aq, user.getVisitorlist());
						Gift4SpaceAdapter adapter2 = new Gift4SpaceAdapter(aq, user.getGiftlist());
						gvVisitor.setAdapter(adapter1);
						gvGift.setAdapter(adapter2);
						hg.setAdapter(new GalleryAdapter(aq, user.getHeadlist()), null, user, false, null);
						// Caching by user id lets the next visit take the immediate path below.
						g.writeCachedUserInfo(user.getUser(), user);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			});
		} else {
			init();
			// 加载本地数据
			Set<String> friendsSet = Global.getInstance().getContactList().keySet();
			if (friendsSet.contains(user.getUser())) {
				aq.find(R.id.ib_3).image(R.drawable.a_addfriend_ok).enabled(false);
				aq.find(R.id.ii_3).text("已添加").enabled(false);
				aq.find(R.id.ll_3).enabled(false);
			}
			gvVisitor = (GridView) findViewById(R.id.gv_visitor);
			gvGift = (GridView) findViewById(R.id.gv_gift);
			VisitorAdapter adapter1 = new VisitorAdapter(aq, user.getVisitorlist());
			Gift4SpaceAdapter adapter2 = new Gift4SpaceAdapter(aq, user.getGiftlist());
			gvVisitor.setAdapter(adapter1);
			gvGift.setAdapter(adapter2);
			hg.setAdapter(new GalleryAdapter(aq, user.getHeadlist()), null, user, false, null);
			// 再网络访问覆盖缓存。
			g.userInfo(aq, userCode, new OnResultReturnListener() {

				@Override
				public void onFault(Throwable exception) {

				}

				@Override
				public void onError(MAppException ex) {

				}

				@Override
				public void onComplete(JSONObject response) {
					try {
						String data = response.getString("data");
						// The reply replaces user, but init is not called, so the header and text
						// fields keep the cached values until the next onResume rebinds them.
						user = JsonUtils.parse2Obj(data, User.class);
						user.setHeadlist(JsonUtils.parse2HeadList(new JSONObject(data).getString("member_head_image")));
						user.setVisitorlist(JsonUtils.parse2VisitorList(new JSONObject(data).getString("visitor")));
						user.setGiftlist(JsonUtils.parse2GiftList(new JSONObject(data).getString("gift")));
						gvVisitor = (GridView) findViewById(R.id.gv_visitor);
						gvGift = (GridView) findViewById(R.id.gv_gift);
						VisitorAdapter adapter1 = new VisitorAdapter(aq, user.getVisitorlist());
						Gift4SpaceAdapter adapter2 = new Gift4SpaceAdapter(aq, user.getGiftlist());
						gvVisitor.setAdapter(adapter1);
						gvGift.setAdapter(adapter2);
						hg.setAdapter(new GalleryAdapter(aq, user.getHeadlist()), null, user, false, null);
						g.writeCachedUserInfo(user.getUser(), user);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			});
		}
	}

	private void updateTheme() {
		String url = user.getSpace_background();
		ThemeImageView iv = (ThemeImageView) findViewById(R.id.t1);
		// Only an empty URL falls back to the bundled default theme; any other value, including
		// null, is handed to setImageUrl.
		if ("".equals(url)) {
			iv.setImageResource(R.drawable.theme_default);
		} else {
			iv.setImageUrl(url);
		}
	}
}
