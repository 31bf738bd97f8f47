/*
 * Lists the topic feed for the given flag in a pull-to-refresh grid built on WeimiAdapter2. First
 * display and every pull-down reload the whole list and make a new adapter. Reaching the last cell
 * appends the items that come after the last item's id. The shared isLoading flag keeps to one
 * request at a time. Every tap opens TucaoDetailActivity, and the edited post it returns through
 * onActivityResult replaces its entry in place.
 */
package com.tellelin.sns.frags;

import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tellelin.framework.BaseFragment;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.activity.adapter.WeimiAdapter2;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeimiFragment32 extends  BaseFragment {

	/**
	 * Feed selector sent with every request and given to each adapter; WeimiFragment3m passes "2".
	 */
	private String flag = "0";
	private PullToRefreshGridView lvDynamic;
	/**
	 * Replaced on each reload, and changed in place by appends and returned edits.
	 */
	private LinkedList<Dynamic> dynamicList = new LinkedList<Dynamic>();
	private WeimiAdapter2 mda;
	/**
	 * 1 after a reload, plus one for each appended batch.
	 */
	private int page;
	
	/**
	 * Guards both requests: set when one starts, cleared in every callback, and extra triggers
	 * meanwhile are dropped.
	 */
	private boolean isLoading=false;
	
	/**
	 * Used as the request code for the detail page and compared with the result code on return.
	 */
	private static int MSG_REFRESH_ITEM = 2;
	private static int MSG_REFRESH_ITEM_FOR_THEME = 3;
	
	public WeimiFragment32(String flag) {
		this.flag=flag;
	}
	
	@Override
	protected void initViews(View containerView) {
		initView(containerView);
		// Needs initView first, because the callbacks use lvDynamic.
		requstDataPullDown();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only the result code picks the branch, and nothing changes when no data comes back.
			if (resultCode == MSG_REFRESH_ITEM) {
				int position = data.getIntExtra("position", -1);
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
				// -1 means the page sent no position, and the list is left as it is.
				if (position != -1) {
					dynamicList.set(position, dynamic);
					// The edited list is stored in cache slot 3, then the grid redraws.
					Global.getInstance().writeCachedList(3, dynamicList);
					mda.notifyDataSetChanged();
				}
			}else if(resultCode == MSG_REFRESH_ITEM_FOR_THEME){
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
				// A theme result always overwrites the first item.
				dynamicList.set(0, dynamic);
				Global.getInstance().writeCachedList(3, dynamicList);
				mda.notifyDataSetChanged();
			}
		}
	}
	
	private void initView(View container) {
		lvDynamic = (PullToRefreshGridView) container.findViewById(R.id.gv);
		lvDynamic.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.list_emptyview, null));
		lvDynamic.setOnPullEventListener(new OnPullEventListener<GridView>() {
			public void onPullEvent(PullToRefreshBase<GridView> refreshView, State state, Mode direction) {
				// Only the start of a pull from the top resets the labels, stamping the current
				// time as last updated.
				if (direction.equals(Mode.PULL_FROM_START) && state.equals(State.PULL_TO_REFRESH)) {
					refreshView.getLoadingLayoutProxy().setPullLabel(WeimiFragment32.this.getString(R.string.pull_to_refresh));
					refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_refresh));
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
					String label = DateUtils.formatDateTime(aq.getContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.updated) + " : " + label);
				}
			}
		});
		lvDynamic.setOnRefreshListener(new MyOnRefreshListener());	
		lvDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				// Sends the tapped post and its index, which onActivityResult uses to put the edit
				// back.
				i.putExtra("dynamic", dynamicList.get(position));
				i.putExtra("level", 0);
				i.putExtra("position", position);				
				i.setClass(getActivity(), TucaoDetailActivity.class);
				// Started from the host activity, whose result WeimiFragment3m forwards to the tab
				// on show.
				getActivity().startActivityForResult(i, MSG_REFRESH_ITEM);
			}
		});
		
		lvDynamic.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loading more happens here, not on pull-up.
				requstDataSlideDown(page);
			}
		});
	}
	
	
	@Override
	protected int getContainerView() {
		return R.layout.a_weimi_fragitem;
	}

	class MyOnRefreshListener implements OnRefreshListener2<GridView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			requstDataPullDown();
		}
		@Override
		public void onPullUpToRefresh(final PullToRefreshBase<GridView> refreshView) {
			// Pull-up fetches nothing and only closes its indicator after 100 ms.
			final Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 100);
		}
	}
	
	
	//下拉刷新
	private void requstDataPullDown(){
		if(!isLoading){
			isLoading=true;
			// Empty second argument; slide-down puts the last item's id there instead.
			g.mydynamic(aq,"", "", "linux", flag, new OnResultReturnListener() {				
				@Override
				public void onFault(Throwable throwable) {
					lvDynamic.onRefreshComplete();
					isLoading=false;
				}				
				@Override
				public void onError(MAppException exception) {
					lvDynamic.onRefreshComplete();
					isLoading=false;
				}				
				@Override
				public void onComplete(JSONObject resultJO) {
					try {
						String str = resultJO.getString("data");
						// New list object, so a new adapter must be built on it.
						dynamicList = JsonUtils.parse2DynamicList(str);
						mda = new WeimiAdapter2(aq, dynamicList, flag);
						lvDynamic.setAdapter(mda);	
						lvDynamic.onRefreshComplete();
						page =1;
					} catch (JSONException e) {
						// On an unreadable response the grid shows an empty list, with a toast
						// saying all content is loaded.
						showToast("已加载全部内容.");
						dynamicList = new LinkedList<Dynamic>();
						mda = new WeimiAdapter2(aq, dynamicList, flag);
						lvDynamic.setAdapter(mda);
						lvDynamic.onRefreshComplete();
						page =1;
					}finally{
						// Clears the guard after either branch.
						isLoading=false;						
					}
					
				}
			});
		}
	}
	//上拉加载
	public void requstDataSlideDown(int pageNo) {
		if(!isLoading){
			isLoading=true;
			// With no items there is no id to page from, so the guard is held for 1000 ms and then
			// released.
			if(dynamicList==null || dynamicList.size()==0){
				(new Handler()).postDelayed(new Runnable() {
					public void run() {
						lvDynamic.onRefreshComplete();
						isLoading=false;
					}
				}, 1000);	
				return;
			}
			// Requests the items after the last loaded one; with 10 items shown, a batch of 10
			// makes 20 and page 2.
			g.mydynamic(aq,"", dynamicList.getLast().getId(), "linux", flag, new OnResultReturnListener() {				
				@Override
				public void onFault(Throwable throwable) {
					lvDynamic.onRefreshComplete();
					isLoading=false;
				}	
				@Override
				public void onError(MAppException exception) {
					lvDynamic.onRefreshComplete();
					isLoading=false;
				}
				@Override
				public void onComplete(JSONObject resultJO) {
					try {					
						String str = resultJO.getString("data");
						LinkedList<Dynamic> temp = JsonUtils.parse2DynamicList(str);
						// A null batch leaves the list and page unchanged.
						if(temp==null){
							showToast("已加载全部内容.");
							lvDynamic.onRefreshComplete();
						}else{
							// Appends into the list the adapter holds, so a notify refreshes the
							// grid.
							dynamicList.addAll(temp);
							mda.notifyDataSetChanged();
							lvDynamic.onRefreshComplete();
							page++;
						}						
					} catch (JSONException e) {
						showToast("已加载全部内容.");
						lvDynamic.onRefreshComplete();
					}finally{
						isLoading=false;						
					}
					
				}
			});
		}
	}


}
