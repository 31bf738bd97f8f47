/*
 * Shows a pull-to-refresh list of bundles fetched with g.getTtqjhBusinessBundle. A pull down
 * reloads from an empty cursor and replaces both the list and the adapter. A pull up sends the
 * last item's business id and appends the parsed page to that same list. Tapping a row opens
 * SetMealActivity with the bundle under request code 10. A result of 20 from it is passed back to
 * this screen's caller, and the screen closes. The adapter, the click handler and paging all read
 * ttqjhList, so a new list must always come with a new adapter.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.adpters.TtqjhBundleAdapter;
import com.tellelin.sns.entities.TtqjhBundle;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTtqjhBundleActivity extends BaseActivity{
	private PullToRefreshListView lvTtqjh;
	private LinkedList<TtqjhBundle> ttqjhList;
	private TtqjhBundleAdapter ttqjhAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttqjhbundle);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
		aq.find(R.id.titlebar_title).text("AA聚会套餐");
		lvTtqjh = (PullToRefreshListView) findViewById(R.id.lv_partymeat);
		// ttqjhList has not been assigned yet here; the first pull-down response replaces both the
		// list and this adapter.
		ttqjhAdapter = new TtqjhBundleAdapter(aq,ttqjhList);
		lvTtqjh.setAdapter(ttqjhAdapter);
		initTtqjhBusniess();
}
	/** 初始化套餐列表 */
	private void initTtqjhBusniess(){
		lvTtqjh.setOnRefreshListener(new MyOnRefreshListener());
		lvTtqjh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int
					position, long id) {
				// Positions count one leading row before the data, so tapping the first bundle
				// (position 1) reads index 0.
				TtqjhBundle tb = ttqjhList.get(position-1);
				String bundleId=tb.getPackageID();
				Intent intent = new Intent(ShowTtqjhBundleActivity.this,SetMealActivity.class);
				intent.putExtra("bundleid", bundleId);
				intent.putExtra("flag", 1);
				intent.putExtra("bundle", tb);
				// Request code 10 is the one onActivityResult checks before it forwards result 20.
				startActivityForResult(intent, 10);



			}
		});
		lvTtqjh.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Labels are set only when the pull enters PULL_TO_REFRESH, so the "updated" time
				// is when the pull began, not when data last arrived.
				if(state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)){
					refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh));
					refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_refresh));
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
					String label = DateUtils.formatDateTime(g, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.updated)+" : " + label);
				} 
			}
		});
		// The first load starts only after the refresh, click and pull listeners are in place.
		requstDataPullDown();
	}
	/** 处理下拉刷新 */
	public void requstDataPullDown(){
		// Passes an empty cursor, while the pull-up path passes the last item's business id.
		g.getTtqjhBusinessBundle(aq, "",new OnResultReturnListener() {
			@Override
			public void onFault(Throwable e) {
				// On fault or error only the refresh indicator is closed; the current list stays
				// shown.
				lvTtqjh.onRefreshComplete();
			}
			@Override
			public void onError(MAppException e) {
				lvTtqjh.onRefreshComplete();
			}
			@Override
			public void onComplete(JSONObject response) {
				try {
					String dataJson = response.getString("data");
					// Builds a new list, so a new adapter is needed; the old adapter still holds
					// the previous list.
					ttqjhList = JsonUtils.parseTtqjhBundleList(dataJson);
					ttqjhAdapter=new TtqjhBundleAdapter(aq, ttqjhList);
					lvTtqjh.setAdapter(ttqjhAdapter);
					lvTtqjh.onRefreshComplete();
				} catch (JSONException e) {
					// Any JSONException from reading "data" or from parsing it is treated as no
					// content: a toast is shown and the list is emptied.
					showToast("已加载全部内容.");
					ttqjhList = new LinkedList<TtqjhBundle>();
					ttqjhAdapter = new TtqjhBundleAdapter(aq, ttqjhList);
					lvTtqjh.setAdapter(ttqjhAdapter);
					lvTtqjh.onRefreshComplete();
				}
			}
		});
	}
	/** 处理上拉加载 */
	private void requstDataSlideDown(){
		// With no list loaded there is no last item to page from, so no request is sent and the
		// indicator closes after 1000 ms.
		if(ttqjhList==null||ttqjhList.size()==0){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lvTtqjh.onRefreshComplete();				}
			}, 1000);
			return;
		}
		// The last loaded item's business id tells the server where the next page starts.
		g.getTtqjhBusinessBundle(aq, ttqjhList.getLast().getBusiness_id(),new OnResultReturnListener() {
			@Override
			public void onFault(Throwable e) {
				lvTtqjh.onRefreshComplete();
			}
			@Override
			public void onError(MAppException e) {
				lvTtqjh.onRefreshComplete();
			}
			@Override
			public void onComplete(JSONObject response) {
				try {
					String dataJson = response.getString("data");
					LinkedList<TtqjhBundle> tempList = JsonUtils.parseTtqjhBundleList(dataJson);
					// Appends in place to the list the adapter already holds, so
					// notifyDataSetChanged is enough here.
					ttqjhList.addAll(tempList);
					ttqjhAdapter.notifyDataSetChanged();
					lvTtqjh.onRefreshComplete();
				} catch (JSONException e) {
					// A parse failure keeps the items already loaded and only closes the refresh.
					e.printStackTrace();
					lvTtqjh.onRefreshComplete();
				}
			}
		});
	}
	/**
	 * A pull down reloads from the start; a pull up appends the next page.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requstDataPullDown();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			requstDataSlideDown();
		}
	}
	
	/** SetMealActivity's "选择这家" (result 20) goes on to this screen's caller, as a row's select button does. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request and result codes, including a cancel, leave this screen open.
		if (requestCode == 10 && resultCode == 20) {
			setResult(20, data);
			finish();
		}
	}

}
