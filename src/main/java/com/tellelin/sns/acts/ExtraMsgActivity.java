/*
 * Shows one extra message channel, chosen by the "msgid" intent extra, as a paged pull-to-refresh
 * list read from ExtraMsgDao. Pulling down reloads the first page into a new list and adapter and
 * resets page to 1. Pulling up appends the next page and advances page only when rows came back.
 * The title-bar button deletes the channel's stored messages and empties the list shown.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.sns.adpters.ExtraMsgAdapter;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.db.ExtraMsgDao;
import com.easemob.chatuidemo.domain.ExtraMsg;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

public class ExtraMsgActivity extends BaseActivity {

	private PullToRefreshListView lvExtraMsg;
	private boolean isLoading = false;
	/**
	 * After each pull-down this field points to the list returned by the DAO, the same object the
	 * current adapter holds. Appends and clears act on that object.
	 */
	private LinkedList<ExtraMsg> extraMsgList = new LinkedList<ExtraMsg>();
	private ExtraMsgAdapter ema;
	/**
	 * Counts the pages loaded so far. It is set to 1 by requstDataPullDown and raised by 1 after
	 * each non-empty pull-up.
	 */
	private int page;
	/**
	 * Page size. The offset in requstDataSlideDown is page * ITEM_PER_PAGE. After the first load
	 * page is 1, so the next request starts at offset 10.
	 */
	private static int ITEM_PER_PAGE = 10;
	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extramsg);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		initViews();
	}

	protected void initViews() {
		aq.find(R.id.titlebar_title).text("消息列表");
		aq.find(R.id.titlebar_right).visibility(View.VISIBLE).text("清空")
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only this channel's notices. The list is emptied in place because the
						// adapter holds this same list object.
						ExtraMsgDao.getInstance().deleteMessage(msgId);
						extraMsgList.removeAll(extraMsgList);
						ema.notifyDataSetChanged();
					}
				});
		// Read after the clear handler is installed but before any load. The handler reads msgId
		// only when clicked, so it sees this value.
		msgId = getIntent().getStringExtra("msgid");
		lvExtraMsg = (PullToRefreshListView) findViewById(R.id.lv_msg);
		lvExtraMsg.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Labels and the "updated" time are refreshed only as a pull enters the
				// PULL_TO_REFRESH state.
				if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
					refreshView.getLoadingLayoutProxy().setPullLabel(
							getString(R.string.pull_to_refresh));
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							getString(R.string.release_to_refresh));
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							getString(R.string.loading));
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(R.string.updated) + " : " + label);
				}
			}
		});
		lvExtraMsg.setOnRefreshListener(new MyOnRefreshListener());
		requstDataPullDown();
	}

	private void requstDataPullDown() {
		// The cast requires getMessagesList to return a LinkedList. Otherwise a ClassCastException
		// is thrown. The first page starts at offset "0".
		extraMsgList = (LinkedList<ExtraMsg>) ExtraMsgDao.getInstance().getMessagesList(msgId, "0",
				String.valueOf(ITEM_PER_PAGE));
		// A new adapter replaces the old one on every pull-down, so rows appended by earlier
		// pull-ups are dropped.
		ema = new ExtraMsgAdapter(aq, extraMsgList);
		lvExtraMsg.setAdapter(ema);
		page = 1;
		isLoading = false;

		// Ends the refreshing state 100 ms later. This happens after the initial load too.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lvExtraMsg.onRefreshComplete();
			}
		}, 100);
	}

	private void requstDataSlideDown() {
		// With page 2, the offset is 2 * 10 = 20 and up to 10 rows are read.
		LinkedList<ExtraMsg> templist = (LinkedList<ExtraMsg>) ExtraMsgDao.getInstance().getMessagesList(
				msgId, String.valueOf(page * ITEM_PER_PAGE),
				String.valueOf(ITEM_PER_PAGE));
		// An empty or null result leaves page unchanged, so the next pull-up asks for the same
		// offset again.
		if (templist != null && templist.size() != 0) {
			extraMsgList.addAll(templist);
			ema.notifyDataSetChanged();
			isLoading = false;
			page = page + 1;
		}
		// 没有更多数据时也要结束刷新状态
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lvExtraMsg.onRefreshComplete();
			}
		}, 1000);
	}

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
