/*
 * Shows a pull-to-refresh list of nearby users, filtered by gender, age, charm and time codes that
 * a filter screen returns. On creation the list comes from the cached list under key 1 if there is
 * one, otherwise from a first server request. Pulling down replaces the whole list, and reaching
 * the last row asks for the next page, using the last user's id as the cursor. Both request paths
 * share the isLoading flag, so only one request runs at a time, and onPause writes the current
 * list back to the cache.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.NearMePersonAdapter;
import com.tellelin.sns.entities.User2;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class NearMePersonActivity extends BaseActivity {

	private PullToRefreshListView lvPerson;
	
	private NearMePersonAdapter adapter;
	
	private LinkedList<User2> userList;
	
	/**
	 * Set before a request starts and cleared in every callback branch. Both request methods do
	 * nothing while it is true, so a pull-down during a page load is dropped rather than queued.
	 */
	private boolean isLoading = false;
	/**
	 * Never assigned anywhere in this class, so every request sends 0.
	 */
	private int personType = 0;
	/**
	 * The filter codes start at 0 and are replaced only by the values from the filter screen's
	 * result; later pull-downs and page loads reuse them.
	 */
	private int genderType = 0;
	private int ageType = 0;
	private int charmType = 0;
	private int timeType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearmeperson);
		aq.find(R.id.titlebar_title).text("附近的人");
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.titlebar_right).text("筛选").clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 3 must match the check in onActivityResult, or the chosen filters
				// are never applied.
				goToForResult(SearchPeopleActivity.class, 3);
			}
		});
		initView();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return that carries an Intent applies the filters. A
		// return with no Intent keeps the old filters and triggers no reload.
		if(requestCode==3 && data!=null){
			// A missing extra falls back to 0, the same as the initial filter value.
			genderType = data.getIntExtra("gender", 0);
			ageType = data.getIntExtra("age", 0);
			charmType = data.getIntExtra("charm", 0);
			timeType = data.getIntExtra("time", 0);
			requstDataPullDown(genderType, ageType, charmType, timeType);
		}
	}
	
	private void initView() {
		lvPerson = ((PullToRefreshListView)findViewById(R.id.lv_nearperson));
		lvPerson.setMode(Mode.PULL_FROM_START);
		lvPerson.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// The labels are rebuilt when a pull starts, so the "updated" text shows the time
				// the pull began, not the time of the last successful load.
				if (state.equals(State.PULL_TO_REFRESH)) {
				 	refreshView.getLoadingLayoutProxy()
	                .setPullLabel(getString(R.string.pull_to_refresh));
	        		refreshView.getLoadingLayoutProxy().setReleaseLabel(
	        				getString(R.string.release_to_refresh));
	        		refreshView.getLoadingLayoutProxy().setRefreshingLabel(
	        				getString(R.string.loading));
	        		String label = DateUtils.formatDateTime(g,
	        				System.currentTimeMillis(),
	        				DateUtils.FORMAT_SHOW_TIME
	        						| DateUtils.FORMAT_SHOW_DATE
	        						| DateUtils.FORMAT_ABBREV_ALL);
	        		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
	        						getString(R.string.updated) + " : " + label);
				}
			}
		});
		lvPerson.setOnRefreshListener(new MyOnRefreshListener());
		lvPerson.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				requstDataSlideDown();
			}
		});
		initViewsWithCachedFirst();
		
		lvPerson.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent();
				// The row position is one ahead of the userList index: position 1 maps to
				// userList.get(0).
				intent.putExtra("usercode", userList.get(position-1).getUser());
				goTo(PersonSpaceActivity.class, intent);
			}
		});
	}
	
	
	/**
	 * Sends an empty cursor, so the server starts from the first page. On success the list and
	 * adapter are replaced outright. On fault or error the current list is kept.
	 */
	private void requstDataPullDown(int gender,int age,int charm,int time) {
		if (!isLoading) {
			isLoading = true;
			g.nearMe(aq, "", personType,gender,age,charm,time, new OnResultReturnListener() {
				@Override
				public void onFault(Throwable e) {
					lvPerson.onRefreshComplete();
					isLoading = false;
				}

				@Override
				public void onError(MAppException e) {
					lvPerson.onRefreshComplete();
					isLoading = false;
				}

				@Override
				public void onComplete(JSONObject response) {
					try {
						// 解析数据
						String data = response.getString("data");
						// A new list object is built, so a new adapter is needed; notifying the
						// old one would keep showing the previous list.
						userList = JsonUtils.parse2UserList(data);
						adapter = new NearMePersonAdapter(aq, userList);
						lvPerson.setAdapter(adapter);
						lvPerson.onRefreshComplete();
						isLoading = false;
					} catch (JSONException e) {
						// A response without a usable "data" field installs an empty list, so the
						// next last-item event takes the one-second idle branch in
						// requstDataSlideDown instead of requesting a page.
						showToast("已加载全部内容.");
						userList=new LinkedList<User2>();
						adapter = new NearMePersonAdapter(aq, userList);
						lvPerson.setAdapter(adapter);
						lvPerson.onRefreshComplete();
						isLoading = false;
					}
				}
			});
		}
	}

	/**
	 * Loads the next page after the last user currently shown and appends it, keeping the current
	 * filters.
	 */
	public void requstDataSlideDown() {
		if (!isLoading) {
			isLoading = true;
			if (userList==null || userList.size()==0) {// 没有可刷新的数据
				// With nothing to page from, isLoading stays true for 1000 ms, so repeated
				// last-item events in that second are ignored before the spinner is cleared.
				new Handler().postDelayed(new Runnable() {// 延迟执行
							@Override
							public void run() {
								lvPerson.onRefreshComplete();
								isLoading = false;
							}
						}, 1000);
			} else {
				g.nearMe(aq, userList.getLast().getId(), personType,genderType,ageType,charmType,timeType, new OnResultReturnListener() {
							@Override
							public void onFault(Throwable e) {
								lvPerson.onRefreshComplete();
								isLoading = false;
							}

							@Override
							public void onError(MAppException e) {
								lvPerson.onRefreshComplete();
								isLoading = false;
							}

							@Override
							public void onComplete(JSONObject response) {
								try {
									// 解析数据
									String data = response.getString("data");
									LinkedList<User2> temp = JsonUtils.parse2UserList(data);
									// A null parse means no more users; the list and adapter are
									// left unchanged.
									if(temp==null){//没有加载到任何数据
										showToast("已加载全部内容.");
										lvPerson.onRefreshComplete();
										isLoading = false;
									}else{//有部分数据
										// Appends in place to the same list the adapter holds, so
										// notifying the adapter is enough; no new adapter is
										// built.
										userList.addAll(temp);
										adapter.notifyDataSetChanged();
										lvPerson.onRefreshComplete();
										isLoading = false;
									}
								} catch (JSONException e) {
									showToast("已加载全部内容.");
									lvPerson.onRefreshComplete();
									isLoading = false;
								}
							}
						});
			}
		}
	}

	
	/**
	 * The mode is PULL_FROM_START, so only the pull-down callback does work; paging comes from the
	 * last-item listener instead of pull-up.
	 */
	class MyOnRefreshListener implements OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requstDataPullDown(genderType, ageType, charmType, timeType);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Saved under key 1, which initViewsWithCachedFirst reads back. userList may still be
		// null if no load has finished.
		Global.getInstance().writeCachedList(1, userList);
	}
	
	/**
	 * A cached list, even an empty one, is shown without any request, and the default filters
	 * apply until the user pulls or filters. Only a null cache triggers a first load.
	 */
	private void initViewsWithCachedFirst() {
		userList = Global.getInstance().readCachedList(1, new User2());
		if(null == userList){
			requstDataPullDown(genderType,ageType,charmType,timeType);
		}else {
			adapter = new NearMePersonAdapter(aq, userList);
			lvPerson.setAdapter(adapter);
			// No refresh is running on this path; the call and the flag reset just leave the list
			// idle.
			lvPerson.onRefreshComplete();
			isLoading = false;
		}
	}

}
