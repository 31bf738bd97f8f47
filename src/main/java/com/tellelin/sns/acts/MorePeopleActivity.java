/*
 * Shows the participants of the party whose id arrives in the "partyID" intent extra, as a
 * pull-to-refresh list loaded ten at a time. Pulling down reloads from offset 0 and replaces both
 * userList and the adapter. Pulling up requests the next page at offset page * ITEM_PER_PAGE and
 * appends it to the same list. That works only because the adapter holds that list object, so
 * notifyDataSetChanged shows the new rows. Tapping a row opens the current user's own space or
 * another person's space.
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
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.MorePeopleAdapter;
import com.tellelin.sns.entities.User3;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MorePeopleActivity extends BaseActivity {
	/**
	 * Count of pages held: reset to 1 by every pull-down and raised by one after each appended
	 * page, so page 2 gives the next offset 20.
	 */
	private int page = 0;
	private static int ITEM_PER_PAGE = 10;
	/**
	 * True while a participant request is pending; set when a request starts and cleared in its
	 * callbacks.
	 */
	private boolean isLoading = false;
	private String partyID;
	private PullToRefreshListView morePeopleListView;
	private LinkedList<User3> userList = new LinkedList<User3>();
	private MorePeopleAdapter mpa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morepeople);
		partyID = getIntent().getStringExtra("partyID");
		aq.find(R.id.titlebar_title).text(R.string.bmyh_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		morePeopleListView = (PullToRefreshListView) findViewById(R.id.lv_morepeople);
		morePeopleListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

						if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
							refreshView.getLoadingLayoutProxy().setPullLabel(
									getString(R.string.pull_to_refresh));
							refreshView.getLoadingLayoutProxy().setReleaseLabel(
									getString(R.string.release_to_refresh));
							refreshView.getLoadingLayoutProxy().setRefreshingLabel(
									getString(R.string.loading));
							// Refreshes the last-updated label with the current date and time,
							// abbreviated, each time a pull starts.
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
		morePeopleListView.setOnRefreshListener(new MyOnRefreshListener());
		morePeopleListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list reports one leading row before the first user, hence position -
						// 1 (position 1 is userList index 0). A row whose user equals the
						// signed-in user opens MySpaceActivity; any other row passes its user as
						// "usercode".
						if (Global.getUserInstance().getUser()
								.equals(userList.get(position - 1).getUser())) {
							goTo(MySpaceActivity.class);
						} else {
							Intent i = new Intent();
							i.putExtra("usercode",
									userList.get(position - 1).getUser());
							goTo(PersonSpaceActivity.class, i);
						}
					}
				});

		requstDataPullDown();
	}

	// 下拉刷新
	private void requstDataPullDown() {
		isLoading = true;
		Global.getInstance().participant(aq, partyID, "0",
				String.valueOf(ITEM_PER_PAGE), new OnResultReturnListener() {

					@Override
					public void onFault(Throwable e) {
						morePeopleListView.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onError(MAppException e) {
						morePeopleListView.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onComplete(JSONObject response) {

						try {
							String data = response.getString("data");
							// The parsed list replaces the old one and gets a fresh adapter, so
							// rows appended from later pages are dropped and page goes back to 1.
							userList = JsonUtils.parse3UserList(data);
							mpa = new MorePeopleAdapter(aq, userList);
							morePeopleListView.setAdapter(mpa);
							morePeopleListView.onRefreshComplete();
							page = 1;
							isLoading = false;
						} catch (JSONException e) {
							showToast("已加载全部内容.");
							userList = new LinkedList<User3>();
							mpa = new MorePeopleAdapter(aq, userList);
							morePeopleListView.setAdapter(mpa);
							morePeopleListView.onRefreshComplete();
							page = 1;
							isLoading = false;
						}
					}
				});
	}

	// 上拉加载
	private void requstDataSlideDown() {
		isLoading = true;
		// With no rows loaded there is nothing to page past, so no request is sent; the refresh
		// indicator is closed after a one-second delay.
		if (userList == null || userList.size() == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					morePeopleListView.onRefreshComplete();
				}
			}, 1000);
			return;
		}
		// The offset is the number of rows already held: with page 1 and ten per page it asks for
		// items from "10", ten of them.
		Global.getInstance().participant(aq, partyID,
				String.valueOf(page * ITEM_PER_PAGE), String.valueOf(ITEM_PER_PAGE),
				new OnResultReturnListener() {

					@Override
					public void onFault(Throwable e) {
						morePeopleListView.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onError(MAppException e) {
						morePeopleListView.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onComplete(JSONObject response) {

						try {
							String data = response.getString("data");
							LinkedList<User3> temp = JsonUtils.parse3UserList(data);
							// A null parse result is read as the end of the data; page is not
							// advanced, so the next pull-up asks for the same offset again.
							if (temp == null) {
								showToast("已加载全部内容.");
								morePeopleListView.onRefreshComplete();
								isLoading = false;
							} else {
								// Appends into the list the adapter was built on, so
								// notifyDataSetChanged is enough to show the new rows.
								userList.addAll(temp);
								mpa.notifyDataSetChanged();
								morePeopleListView.onRefreshComplete();
								isLoading = false;
								page++;
							}
						} catch (JSONException e) {
							showToast("已加载全部内容.");
							morePeopleListView.onRefreshComplete();
							isLoading = false;
						}
					}
				});
	}

	/**
	 * OnRefreshListener2 gives each gesture its own callback: pulling down reloads from the start,
	 * pulling up appends the next page.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requstDataPullDown();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			requstDataSlideDown();
		}

	}

}
