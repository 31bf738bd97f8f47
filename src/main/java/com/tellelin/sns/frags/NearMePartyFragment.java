/*
 * Shows a pull-to-refresh list of parties, first from cache slot 2 read through Global and then
 * from g.nearMeParty filtered by type and pay. Pulling down replaces the list with the first page,
 * requested with an empty id, while reaching the last row appends the next page requested after
 * the last party's id. One isLoading flag is shared by both requests, so only one runs at a time,
 * and every callback path clears it and ends the refresh animation. Results from other screens
 * patch rows in place, and the list is written back to the cache on pause.
 */
package com.tellelin.sns.frags;

import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellelin.framework.BaseFragment;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.WebViewActivity4Hd;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.HdAdapter;
import com.tellelin.sns.entities.Party;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新活动
 * 
 */
public class NearMePartyFragment extends BaseFragment {

	/**
	 * The item positions it reports are offset by one from partyList indexes, as the click handler
	 * shows.
	 */
	private PullToRefreshListView lvParty;

	/**
	 * Set before a request is sent and cleared in each of its callbacks; while it is true, both
	 * request methods return without doing anything.
	 */
	private boolean isLoading = false;

	/**
	 * Shared with partyAdapter. A first-page load replaces it with a new object and builds a new
	 * adapter, while later pages append to it in place and only notify the adapter, so a new list
	 * reference always needs a new adapter.
	 */
	private LinkedList<Party> partyList;

	private HdAdapter partyAdapter;

	/** SearchPartyActivity's choice: positions in spinner_type and spinner_cost, 0 = all. */
	private int type, pay;

	@Override
	protected void initViews(View containerView) {
		initView(containerView);
		// If the cache was empty, initViewsWithCachedFirst has already started this request and
		// the guard skips this call; with a cache, this refreshes over the cached rows.
		requstDataPullDown();
	}

	@Override
	protected int getContainerView() {
		return R.layout.nearmepartyfragment;
	}

	/**
	 * Request code 2 carries new type and pay filters and reloads from the first page. Request
	 * code 10 returns an edited party at its list position, and for result codes 7 and 8 it sets
	 * the state of each party with the returned id to "1" or "2".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2) {

			if (data != null) {
				type = data.getIntExtra("type", 0);
				pay = data.getIntExtra("pay", 0);
				requstDataPullDown();
			}

		} else if (requestCode == 10) {

			if (data != null) {

				// -1 means no position was sent, so only the state update below can apply.
				int position = data.getIntExtra("position", -1);
				Party party = (Party) data.getSerializableExtra("party");

				if (position != -1) {
					try {
						// If set throws, for example because position is past the end of the list,
						// the catch also skips caching and the redraw.
						partyList.set(position, party);
						Global.getInstance().writeCachedList(2, partyList);
						partyAdapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				}

				if (resultCode == 7) {

					// The loop does not stop at the first match, so every row with that id gets
					// the new state.
					for (int i = 0; i < partyList.size(); i++) {
						if (data.getStringExtra("partyid").equals(
								partyList.get(i).getId())) {
							partyList.get(i).setState("1");
						}
					}
					partyAdapter.notifyDataSetChanged();

				} else if (resultCode == 8) {

					for (int i = 0; i < partyList.size(); i++) {
						if (data.getStringExtra("partyid").equals(
								partyList.get(i).getId())) {
							partyList.get(i).setState("2");
						}
					}
					partyAdapter.notifyDataSetChanged();

				}
			}
		}
	}

	private void initView(View container) {

		lvParty = (PullToRefreshListView) container
				.findViewById(R.id.lv_nearparty);

		// Only pulling from the top triggers onPullDownToRefresh; further pages come from the
		// last-item listener instead.
		lvParty.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvParty.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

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

					// The last-updated label shows the date and time at which the pull starts, in
					// abbreviated form.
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
		lvParty.setOnRefreshListener(new MyOnRefreshListener());

		// Runs after lvParty is found because it may set the adapter on lvParty or start a request
		// that uses lvParty.
		initViewsWithCachedFirst();

		lvParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The code treats position 1 as partyList index 0.
				Party party = partyList.get(position - 1);

				Intent i = new Intent();
				i.putExtra("url", party.getSrurl());
				i.putExtra("title", party.getTitle());
				i.putExtra("imageurl", party.getImg());
				i.putExtra("desc", party.getDesc());

				goTo(WebViewActivity4Hd.class, i);

			}
		});

		lvParty.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Fires whenever the last row becomes visible; the isLoading guard drops repeats
				// while a page is in flight.
				requstDataSlideDown();
			}
		});

	}

	/**
	 * Fetches the first page with an empty id and the current filters, then replaces partyList and
	 * the adapter. A response without a "data" string shows the all-loaded toast and leaves an
	 * empty list.
	 */
	public void requstDataPullDown() {

		if (!isLoading) {

			isLoading = true;

			g.nearMeParty(aq, "", type, pay, new OnResultReturnListener() {

				@Override
				public void onFault(Throwable e) {
					lvParty.onRefreshComplete();
					isLoading = false;
				}

				@Override
				public void onError(MAppException e) {
					lvParty.onRefreshComplete();
					isLoading = false;
				}

				@Override
				public void onComplete(JSONObject response) {

					try {
						String str = response.getString("data");

						partyList = JsonUtils.parse2PartyList(str);
						partyAdapter = new HdAdapter(aq, partyList);
						lvParty.setAdapter(partyAdapter);
						lvParty.onRefreshComplete();
						isLoading = false;

					} catch (JSONException e) {

						showToast("已加载全部内容.");

						partyList = new LinkedList<Party>();

						partyAdapter = new HdAdapter(aq, partyList);
						lvParty.setAdapter(partyAdapter);
						lvParty.onRefreshComplete();
						isLoading = false;
					}
				}
			});

		}
	}

	/**
	 * Fetches the page after the last party's id and appends it. With no rows there is no id to
	 * page from, so it only resets the spinner and the flag.
	 */
	private void requstDataSlideDown() {

		if (isLoading) {
			return;

		}
		isLoading = true;
		if (partyList == null || partyList.size() == 0) {
			// The reset happens 1000 ms later, so isLoading stays true for that time and last-item
			// events during that second are ignored.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lvParty.onRefreshComplete();
					isLoading = false;
				}
			}, 1000);

			return;

		}

		g.nearMeParty(aq, partyList.getLast().getId(), type, pay,
				new OnResultReturnListener() {

					@Override
					public void onFault(Throwable e) {
						lvParty.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onError(MAppException e) {
						lvParty.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onComplete(JSONObject response) {

						try {
							String str = response.getString("data");
							LinkedList<Party> temp = JsonUtils
									.parse2PartyList(str);

							// A null result from the parser is treated as the end of the list, and
							// the existing rows stay unchanged.
							if (temp == null) {
								showToast("已加载全部内容.");
								lvParty.onRefreshComplete();
								isLoading = false;
								return;
							}
							partyList.addAll(temp);

							partyAdapter.notifyDataSetChanged();
							lvParty.onRefreshComplete();
							isLoading = false;

						} catch (JSONException e) {
							showToast("已加载全部内容.");
							lvParty.onRefreshComplete();
							isLoading = false;
						}
					}
				});
	}

	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requstDataPullDown();
		}

		/**
		 * Left empty because PULL_FROM_START mode never triggers a pull-up.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {

		super.onPause();
		// Saves the current list to cache slot 2, the slot that initViewsWithCachedFirst reads.
		Global.getInstance().writeCachedList(2, partyList);

	}

	/**
	 * Shows the cached rows at once if slot 2 holds any; a null read starts the first-page request
	 * instead.
	 */
	private void initViewsWithCachedFirst() {

		partyList = Global.getInstance().readCachedList(2,
				new Party());

		if (partyList == null) {
			requstDataPullDown();
		} else {
			partyAdapter = new HdAdapter(aq, partyList);
			lvParty.setAdapter(partyAdapter);
			lvParty.onRefreshComplete();
			isLoading = false;
		}

	}

}
