/*
 * Shows the signed-in user's own posts in a pull-to-refresh grid and keeps them in dynamicList.
 * Pulling down, the first load from initViews, and a MSG_SENDED result from the post screen all
 * run requstDataPullDown, which replaces the whole list and the adapter. Pulling up runs
 * requstDataSlideDown, which passes the id of the last loaded entry and appends what comes back.
 * Tapping a cell opens TucaoDetailActivity with the entry at that position, and onPause hands the
 * current list to Global's cache.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.SelectTextOrVioceActivity;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.adpters.MostNewDeleAdapter;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的动态
 * 
 * 
 */

public class MyDynamicActivity extends BaseActivity {

	private PullToRefreshGridView lvDynamic;
	/**
	 * Null until the first pull-down callback runs. Pull-down replaces it with a new list, pull-up
	 * appends to it, and item clicks index into it by grid position.
	 */
	private LinkedList<Dynamic> dynamicList;
	/**
	 * Replaced on every pull-down, and the old adapter is released before it is replaced.
	 */
	private MostNewDeleAdapter mda;
	private boolean isLoading = false;
	private static int MSG_SENDED = 1;
	/**
	 * Set to 1 after each full reload and raised by one after each appended batch, so it counts
	 * the batches loaded so far.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mydongtai);
		aq.find(R.id.titlebar_title).text(R.string.mydt_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyDynamicActivity.this.onBackPressed();
					}
				});

		aq.find(R.id.titlebar_right_btn).image(R.drawable.edit_btn).visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(MyDynamicActivity.this,
								SelectTextOrVioceActivity.class);
						i.putExtra("level", -1);
						// The post screens hand the result on, so a sent post reloads the list.
						MyDynamicActivity.this.startActivityForResult(i, MSG_SENDED);
					}
				});

		initViews();

	}

	/**
	 * Frees the player of the grid's adapter; each adapter replaced by a reload frees its own
	 * when it goes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mda != null) mda.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned result code of MSG_SENDED (1) triggers the full reload; a cancelled or
		// any other result leaves the list as it is.
		if (resultCode == MSG_SENDED) {
			requstDataPullDown();
		}
	}

	protected void initViews() {
		lvDynamic = (PullToRefreshGridView) findViewById(R.id.mydt_listview);
		// 设置下拉样式
		lvDynamic.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<GridView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Labels are set only when the pull enters PULL_TO_REFRESH, so the updated text
				// shows the time of this pull, as abbreviated date and time, not the time of the
				// last successful load.
				if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
					refreshView.getLoadingLayoutProxy().setPullLabel(
							getString(R.string.pull_to_refresh));
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							getString(R.string.release_to_refresh));
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							getString(R.string.loading));
					String label = DateUtils.formatDateTime(aq.getContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(R.string.updated) + " : " + label);
				}
			}
		});
		// 设置下拉事件
		lvDynamic
				.setOnRefreshListener(new MyOnRefreshListener());

		lvDynamic
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent();
						// The grid position indexes dynamicList directly, so the grid order must
						// match the list; Dynamic has to be Serializable or Parcelable for this
						// putExtra overload.
						i.putExtra("dynamic", dynamicList.get(position));
						i.setClass(aq.getContext(), TucaoDetailActivity.class);
						aq.getContext().startActivity(i);
					}
				});

		loadFirstPage();
	}

	/**
	 * Reloads from the start. Empty strings are passed where the pull-up path passes the last
	 * entry's id, and the parsed data replaces dynamicList instead of being added to it.
	 */
	private void requstDataPullDown() {
		isLoading = true;
		g.mydynamic(aq, Global.getUserInstance().getUser(), "", "", "",
				new OnResultReturnListener() {

					@Override
					public void onFault(Throwable e) {
						lvDynamic.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onError(MAppException e) {
						lvDynamic.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onComplete(JSONObject response) {
						String data;
						try {
							data = response.getString("data");
							dynamicList = JsonUtils
									.parse2DynamicList(data);
							// The release has to come before the field is overwritten, or the old
							// adapter could no longer be reached to free it.
							if (mda != null) mda.release();
							mda = new MostNewDeleAdapter(aq, dynamicList);
							lvDynamic.setAdapter(mda);
							lvDynamic.onRefreshComplete();
							// A full reload counts as one batch loaded.
							page = 1;
							isLoading = false;
						} catch (JSONException e) {
							// Reached when the response has no data string or it does not parse:
							// the toast is shown and the grid is reset to an empty list, so a
							// later pull-up stops at the empty-list check.
							showToast("已加载全部内容.");
							dynamicList = new LinkedList<Dynamic>();
							if (mda != null) mda.release();
							mda = new MostNewDeleAdapter(aq, dynamicList);
							lvDynamic.setAdapter(mda);
							lvDynamic.onRefreshComplete();
							page = 1;
							isLoading = false;
						}
					}
				});
	}

	private void requstDataSlideDown(int pageIndex) {

		isLoading = true;

		// With nothing loaded there is no last id to continue from, so no request is made; the
		// spinner is stopped after 1000 ms through a Handler.
		if (dynamicList == null || dynamicList.size() == 0) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					lvDynamic.onRefreshComplete();
				}
			}, 1000);
			return;
		}

		// The id of the last loaded entry goes in the argument where pull-down passes an empty
		// string.
		g.mydynamic(aq, Global.getUserInstance().getUser(), dynamicList
				.getLast().getId(), "", "", new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
				lvDynamic.onRefreshComplete();
				isLoading = false;
			}

			@Override
			public void onError(MAppException e) {
				lvDynamic.onRefreshComplete();
				isLoading = false;
			}

			@Override
			public void onComplete(JSONObject response) {
				String data;
				try {
					data = response.getString("data");
					LinkedList<Dynamic> temp = JsonUtils
							.parse2DynamicList(data);
					// A null parse result is taken as the end of the list: nothing is appended and
					// page stays the same.
					if (temp == null) {
						showToast("已加载全部内容.");
						lvDynamic.onRefreshComplete();
						isLoading = false;
					} else {
						// New entries go after the existing ones, and then the adapter is told to
						// redraw. Page grows only on this branch.
						dynamicList.addAll(temp);
						mda.notifyDataSetChanged();
						lvDynamic.onRefreshComplete();
						isLoading = false;
						page++;
					}

				} catch (JSONException e) {
					showToast("已加载全部内容.");
					lvDynamic.onRefreshComplete();
					isLoading = false;
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes whatever is loaded, which is still null if no pull-down has completed yet.
		Global.getInstance().writeCachedList(3, dynamicList);
	}

	private void loadFirstPage() {
		requstDataPullDown();
	}
	
	/**
	 * Maps the two gestures: pulling down reloads from the start, and pulling up loads the next
	 * batch after the last entry.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			requstDataPullDown();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			requstDataSlideDown(page);
		}
		
	}
}
