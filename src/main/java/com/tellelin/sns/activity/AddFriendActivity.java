/*
 * Shows another user's profile screen: their name, a count and grid of their posts, an add-friend
 * button and a chat button. onCreate takes the user's details from the "info" extra, which may be
 * a Dynamic or a Comment, and greys out the add-friend button when that user code is already a key
 * in the global contact list. Posts load through g.myydynamic: a pull-down reloads from scratch
 * with an empty id, and a pull-up appends the results fetched with the last loaded post's id.
 * dynamicList and mda are shared by both loaders and the item click handler.
 */
package com.tellelin.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.EaseUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.adapter.MyWeiMiAdapter;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.TempUserDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity implements OnClickListener{

	private LinearLayout lin_addfriend;
	private LinearLayout lin_liaotian;
	private TextView tv_likenum, tv_name;
	private int page;
	private PullToRefreshGridView lvDynamic;
	private String headimage;
	/**
	 * Backs the grid adapter; it is replaced on each pull-down, appended to on pull-up, and may be
	 * null when parsing returns null.
	 */
	private LinkedList<Dynamic> dynamicList;

	private MyWeiMiAdapter mda;
	private String username,gender;
	private String userCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_add_friend);
		Serializable object = this.getIntent().getSerializableExtra("info");
		// When the extra is neither type, username, userCode, gender and headimage all stay null.
		if(object instanceof Dynamic){
			this.username = ((Dynamic)object).getUser_name();
			this.userCode = ((Dynamic)object).getUser();
			this.gender = ((Dynamic)object).getGender();
			this.headimage = ((Dynamic)object).getHead_image();
		}else if(object instanceof Comment){
			this.username = ((Comment)object).getUser_name();
			this.userCode = ((Comment)object).getUser();
			this.gender = ((Comment)object).getGender();
			this.headimage = ((Comment)object).getHead_image();
		}
		Set<String> friends =Global.getInstance().getContactList().keySet();
		if (friends.contains(userCode)) {
			aq.find(R.id.lin_addfriend).background(R.drawable.btn_small_press_huise).enabled(false);
			aq.find(R.id.img_addfriend).image(R.drawable.a_addfriend_ok).enabled(false);
			aq.find(R.id.tv_addfriend).text("已添加").enabled(false);
		}
		aq.find(R.id.titlebar_left_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// init() must run first: it assigns lin_liaotian and lin_addfriend, which the next lines
		// use, and tv_likenum, which the load started by initView() writes in its callback.
		init();
		initView();
		lin_liaotian.setOnClickListener(this);
		lin_addfriend.setOnClickListener(this);
	}
	private void initView() {
		lvDynamic = (PullToRefreshGridView) findViewById(R.id.add_gried);

		
		lvDynamic.setOnPullEventListener(new OnPullEventListener<GridView>() {

			@Override
			public void onPullEvent(
					PullToRefreshBase<GridView> refreshView,
					State state, Mode direction) {
				// The labels and time stamp are set only when a pull begins, so the time shown is
				// the moment of that pull.
				if(state.equals(State.PULL_TO_REFRESH)){
					refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh));
					refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_refresh));
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
					String label =  DateUtils.formatDateTime(aq.getContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.updated) + " : " + label);
				}
			}
		});
		lvDynamic.setOnRefreshListener(new MyOnRefreshListener());
		lvDynamic.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// Opens the clicked post in TucaoDetailActivity with level 0; position indexes
				// dynamicList directly.
				i.putExtra("dynamic", dynamicList.get(position));
				i.putExtra("level",0);
				i.setClass(AddFriendActivity.this, TucaoDetailActivity.class);
				aq.getContext().startActivity(i);
			}
		});
		// Starts the first load as soon as the grid is set up, without waiting for a user pull.
		requstDataPullDown();
	}
	
	class MyOnRefreshListener implements OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			requstDataPullDown();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			requstDataSlideDown(page);
		}

	}
	private void requstDataPullDown() { 
		g.myydynamic(aq, userCode, "", new OnResultReturnListener() {
			
			@Override
			public void onFault(Throwable ex) { 
				lvDynamic.onRefreshComplete();
			}
			
			@Override
			public void onError(MAppException ex) { 
				lvDynamic.onRefreshComplete();
			}
			
			@Override
			public void onComplete(JSONObject json) {
				try {
					// A missing or non-string "data" field throws JSONException, which the catch
					// below handles as an empty result.
					String str = json.getString("data");
					dynamicList = JsonUtils.parse2DynamicList(str);
					// parse2DynamicList may return null; the count label then shows "O" and the
					// adapter receives the null list.
					if (dynamicList == null) {
						tv_likenum.setText("O");
					}else {
						tv_likenum.setText(String.valueOf(dynamicList.size()));
					}
					mda = new MyWeiMiAdapter(aq,dynamicList);
					lvDynamic.setAdapter(mda);
					lvDynamic.onRefreshComplete();
					// page goes back to 1 after every full reload; each pull-up that returns posts
					// adds one.
					page = 1;
				} catch (JSONException e) { 
					showToast("已加载全部内容.");
					tv_likenum.setText("O");
					// An empty list rather than null, so later pull-ups see size 0 and skip the
					// request.
					dynamicList = new LinkedList<Dynamic>();
					mda = new MyWeiMiAdapter(aq, dynamicList);
					lvDynamic.setAdapter(mda);
					lvDynamic.onRefreshComplete();
					page = 1;
				}

				
			}
		});
	}

	public void requstDataSlideDown(int p) { 
		// With nothing loaded there is no last id to continue from, so no request is sent and the
		// refresh indicator is closed after a one-second delay.
		if (dynamicList==null||dynamicList.size()==0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lvDynamic.onRefreshComplete();
				}
			}, 1000);
		}else {
			// Passes the id of the last loaded post as the point to continue from, where a
			// pull-down passes "" instead.
			g.myydynamic(aq, userCode, dynamicList.getLast().getId(), new OnResultReturnListener() {
				
				@Override
				public void onFault(Throwable ex) { 
					lvDynamic.onRefreshComplete();
				}
				
				@Override
				public void onError(MAppException ex) { 
					lvDynamic.onRefreshComplete();
				}
				
				@Override
				public void onComplete(JSONObject json) {
					try {
						String str = json.getString("data");
						LinkedList<Dynamic> temp = JsonUtils.parse2DynamicList(str);
						// A null parse result is treated as the end of the list: nothing is
						// appended and page stays the same.
						if (temp==null) {
							showToast("已加载全部内容.");
							lvDynamic.onRefreshComplete();
						}else {
							// mda is set here, because only a completed pull-down can make
							// dynamicList non-empty and that step always creates the adapter.
							dynamicList.addAll(temp);
							mda.notifyDataSetChanged();
							lvDynamic.onRefreshComplete();
							page++;
						}
					} catch (JSONException e) { 
						showToast("已加载全部内容.");
						lvDynamic.onRefreshComplete();
					}
				}
			});
		}
	}

	public void init() {
		tv_likenum = (TextView) findViewById(R.id.tv_likenum);
		lin_addfriend = (LinearLayout) findViewById(R.id.lin_addfriend);
		lin_liaotian = (LinearLayout) findViewById(R.id.lin_liaotian);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(this.username);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_addfriend:
			// Disabled before the request, so repeated taps cannot send duplicate requests; after
			// success it stays disabled.
			lin_addfriend.setEnabled(false);
			Global.getInstance().addFriend(aq, userCode, "", new OnResultReturnListener() {
				
				// A failed request enables the button again, so the user can retry.
				@Override
				public void onFault(Throwable ex) {
					lin_addfriend.setEnabled(true);
				}
				
				@Override
				public void onError(MAppException ex) {
					lin_addfriend.setEnabled(true);
				}
				
				@Override
				public void onComplete(JSONObject json) {
					
				}
			});
			// Shown as soon as the request is issued, before any callback runs, so it appears even
			// when the request later fails.
			MToast.showToast(aq.getContext(), "已发送好友添加请求.", 2000);
			break;
		case R.id.lin_liaotian:
			// Users missing from the contact list are saved as temporary contacts before the chat
			// opens, updating the record when the temp list already holds that username.
			Set<String> friends =Global.getInstance().getContactList().keySet();
			if (!friends.contains(userCode)) {
				EasemobUser user = new EasemobUser();
				user.setUsername(this.userCode);
				user.setNick(username);
				user.setGender(gender);
				user.setIcon(this.headimage);
				EaseUtils.setUserHeader(user);
				if(Global.getInstance().getTempContactList().containsKey(user.getUsername()))
					TempUserDao.getInstance().updateContact(user);
				else
					TempUserDao.getInstance().saveContact(user);
			}
			// Chat opens for friends and non-friends alike, keyed by userCode, with the display
			// name passed as nick.
			startActivity(new Intent(this,ChatActivity.class).putExtra("userId", userCode).putExtra("nick", username));
			break;
		default:
			break;
		}
	}

}
