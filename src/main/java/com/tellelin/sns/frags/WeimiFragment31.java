/*
 * Shows one feed of Dynamic posts in a pull-to-refresh grid, chosen by the flag given to the
 * constructor. First display and every pull-down call requstDataPullDown, which replaces
 * dynamicList and the adapter wholesale. Reaching the last cell calls requstDataSlideDown, which
 * asks for the items after the last one's id and appends them. Both requests share the isLoading
 * guard, so only one runs at a time. Tapping an ad opens a download dialog, other items open
 * TucaoDetailActivity, and the edited post that comes back through onActivityResult replaces its
 * entry in place.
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
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.activity.adapter.WeimiAdapter1;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.listeners.LoadingAdsListener;
import com.tellelin.sns.ui.AdDialog;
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

public class WeimiFragment31 extends  BaseFragment {

	/**
	 * Feed selector sent with every request and handed to each new adapter; WeimiFragment3m passes
	 * "1", "0" or "3".
	 */
	private String flag = "0";
	private PullToRefreshGridView lvDynamic;
	/**
	 * Backs the grid: a reload swaps in a new list, while appends and returned edits change this
	 * one in place and then notify mda.
	 */
	private LinkedList<Dynamic> dynamicList = new LinkedList<Dynamic>();
	private WeimiAdapter1 mda;
	/**
	 * Set to 1 by every reload and raised by one per appended batch, so a reload followed by two
	 * appends gives 3.
	 */
	private int page;
	
	/**
	 * Set before a request starts and cleared on every fault, error and completion, so a pull or
	 * last-item event that arrives during a request is dropped, not queued.
	 */
	private boolean isLoading=false;
	
	/**
	 * Sent as the request code when the detail page opens, but onActivityResult compares it with
	 * the result code.
	 */
	private static int MSG_REFRESH_ITEM = 2;
	private static int MSG_REFRESH_ITEM_FOR_THEME = 3;
	
	
	public WeimiFragment31(String flag) {
		this.flag=flag;
	}
	@Override
	protected void initViews(View containerView) {
		initView(containerView);
		// Runs after initView because the load's callbacks use lvDynamic and set its adapter.
		requstDataPullDown();
	}

	/**
	 * Frees the player of the grid's adapter; each adapter replaced by a reload frees its own
	 * when it goes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mda != null) mda.release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == MSG_REFRESH_ITEM) {
				// -1 means no position came back and leaves the list untouched; otherwise it is
				// the grid index that the click handler sent.
				int position = data.getIntExtra("position", -1);
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
				if (position != -1) {
					dynamicList.set(position, dynamic);
					// The edited list is written to cache slot 3 before the grid redraws.
					Global.getInstance().writeCachedList(3, dynamicList);
					mda.notifyDataSetChanged();
				}
			}else if(resultCode == MSG_REFRESH_ITEM_FOR_THEME){
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
				// A theme result always replaces the first item, whichever cell was tapped.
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
				// The labels are reset only when a pull from the top begins, so the last-updated
				// text shows the time of this pull.
				if (direction.equals(Mode.PULL_FROM_START) && state.equals(State.PULL_TO_REFRESH)) {
					refreshView.getLoadingLayoutProxy().setPullLabel(WeimiFragment31.this.getString(R.string.pull_to_refresh));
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
				// position indexes dynamicList directly, which works because each adapter is built
				// on that same list.
				String type = dynamicList.get(position).getType();
				// type "2" items are ads: offer the download instead of opening the detail page
				if("2".equals(type)){
					Dynamic d = dynamicList.get(position);
					new AdDialog(getActivity(), d.getName(), d.getUrl(), d.getSize(), new LoadingAdsListener() {
						@Override
						public void loadingAdsListener(String adsName, String url) {
							FileUtils.downApk(getActivity(), adsName, url);
						}
					}).show();
				}else{				
					i.putExtra("dynamic", dynamicList.get(position));
					i.putExtra("level", 0);
					i.putExtra("position", position);
					i.setClass(getActivity(), TucaoDetailActivity.class);
					// Started from the host activity, so the result goes to the activity;
					// WeimiFragment3m passes results on to the tab on show.
					getActivity().startActivityForResult(i, MSG_REFRESH_ITEM);
				}
				
			}
		});
		
		lvDynamic.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loading more happens here; the pull-up gesture only dismisses its indicator.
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
			// Nothing is loaded on pull-up: the footer indicator is closed after 100 ms.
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
			// The second argument is empty here, where slide-down sends the last item's id.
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
						// A new list object, so the adapter built below must use it, since the old
						// adapter still holds the old list.
						dynamicList = JsonUtils.parse2DynamicList(str);
						if (mda != null) mda.release();
						mda = new WeimiAdapter1(aq, dynamicList, flag);
						lvDynamic.setAdapter(mda);	
						lvDynamic.onRefreshComplete();
						page =1;
					} catch (JSONException e) {
						// On an unreadable response the grid is reset to an empty list, and the
						// toast says that all content is loaded.
						showToast("已加载全部内容.");
						dynamicList = new LinkedList<Dynamic>();
						if (mda != null) mda.release();
						mda = new WeimiAdapter1(aq, dynamicList, flag);
						lvDynamic.setAdapter(mda);
						lvDynamic.onRefreshComplete();
						page =1;
					}finally{
						// Runs after either branch, so the guard is cleared even if building the
						// adapter throws.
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
			// With no items there is no last id to page from: the guard stays set for 1000 ms, so
			// last-item events in that second are ignored, and then the indicator is cleared.
			if(dynamicList==null || dynamicList.size()==0){
				(new Handler()).postDelayed(new Runnable() {
					public void run() {
						lvDynamic.onRefreshComplete();
						isLoading=false;
					}
				}, 1000);	
				return;
			}
			// With 10 items loaded, the 10th item's id is sent; a batch of 10 then makes the list
			// 20 and page 2.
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
						// A null batch adds nothing, and the list, the adapter and page stay as
						// they are.
						if(temp==null){
							showToast("已加载全部内容.");
							lvDynamic.onRefreshComplete();
						}else{
							// Appends into the list that mda already holds, so a notify is enough
							// and no new adapter is needed.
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
