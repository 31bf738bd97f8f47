/*
 * Shows a pull-to-refresh grid of Dynamic posts for one of four tabs, chosen by the string flag
 * ("0" to "3") that is sent with every request. A tab switch or a pull-down calls
 * requstDataPullDown, which fetches the first batch with an empty cursor, replaces dynamicList and
 * the adapter, and keeps the response's "id" as the cursor. Reaching the last item calls
 * requstDataSlideDown, which sends that cursor and appends the next batch. The isLoading flag lets
 * only one of these requests run at a time. Tapping a post opens a detail screen whose returned
 * Dynamic is written back into the list and cache by onActivityResult, while ad items open a
 * download dialog.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.SelectTextOrVioceActivity;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.activity.adapter.WeimiAdapter;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.listeners.LoadingAdsListener;
import com.tellelin.sns.ui.AdDialog;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边吐槽
 * 
 */
public class WeimiActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout lin_new, lin_hot, lin_discover, lin_near;
	private TextView tv_new, tv_hot, tv_discover, tv_near;
	private ImageView img_new, img_hot, img_discover, img_near;
	private String flag = "0";// 0最新 1热门 2发现 3附近
	private LinkedList<Dynamic> dynamicList = new LinkedList<Dynamic>();
	private WeimiAdapter mda;
	private PullToRefreshGridView lvDynamic;
	/**
	 * Compared with the detail screen's resultCode in onActivityResult, not with the request code;
	 * it is also passed as the request code when the detail screen is opened.
	 */
	private static int MSG_REFRESH_ITEM = 2;
	/**
	 * Result code meaning the returned Dynamic replaces the first list entry.
	 */
	private static int MSG_REFRESH_ITEM_FOR_THEME = 3;
	int requestCodenew = 1;
	/**
	 * Counts loaded batches: it is set to 1 after a pull-down and raised by one for each appended
	 * batch.
	 */
	private int page;
	/**
	 * Cursor taken from the last response's "id" field. Pull-down sends an empty value, and
	 * slide-down sends this one.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_weimi_fragment);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WeimiActivity.this.onBackPressed();
					}
				});
		// 右边发表
		aq.find(R.id.titlebar_right_img_right).visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(WeimiActivity.this,
								SelectTextOrVioceActivity.class);
						i.putExtra("level", 0);
						startActivity(i);
					}
				});

		lin_new = (LinearLayout) findViewById(R.id.lin_new);
		lin_hot = (LinearLayout) findViewById(R.id.lin_hot);
		lin_discover = (LinearLayout) findViewById(R.id.lin_discover);
		lin_near = (LinearLayout) findViewById(R.id.lin_near);

		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_hot = (TextView) findViewById(R.id.tv_hot);
		tv_discover = (TextView) findViewById(R.id.tv_discover);
		tv_near = (TextView) findViewById(R.id.tv_near);

		img_new = (ImageView) findViewById(R.id.img_new);
		img_hot = (ImageView) findViewById(R.id.img_hot);
		img_discover = (ImageView) findViewById(R.id.img_discover);
		img_near = (ImageView) findViewById(R.id.img_near);

		// Starts on the hot tab, which sets flag "1" and issues the first request. Its callbacks
		// use lvDynamic, which initView assigns right after this call.
		toHotSecrets();
		initView();
		lin_new.setOnClickListener(this);
		lin_hot.setOnClickListener(this);
		lin_discover.setOnClickListener(this);
		lin_near.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning without an Intent, for example by pressing back, leaves the list untouched.
		if (data == null)
			return;
		// 判断resultCode 是否等于 MSG_REFRESH_ITEM 刷新对应ID Item内容
		if (resultCode == MSG_REFRESH_ITEM) {
			// 解析data 内容 并刷新对应内容 Item
			int position = data.getIntExtra("position", -1);
			Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
			// A missing "position" extra gives -1, so nothing is replaced. Otherwise the returned
			// item overwrites that index, the list is saved to cache slot 3, and the grid redraws.
			if (position != -1) {
				dynamicList.set(position, dynamic);
				Global.getInstance().writeCachedList(3, dynamicList);
				mda.notifyDataSetChanged();
			}
		} else if (resultCode == MSG_REFRESH_ITEM_FOR_THEME) {
			// 解析data 内容 并替换第一项
			Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
			// Overwrites index 0 whatever item was opened, then caches and redraws the same way.
			dynamicList.set(0, dynamic);
			Global.getInstance().writeCachedList(3, dynamicList);
			mda.notifyDataSetChanged();
		}
	}

	private void initView() {
		lvDynamic = (PullToRefreshGridView) findViewById(R.id.a_gried_new);
		// Only pulling from the top is enabled, so onPullUpToRefresh never does any work; more
		// items load through the last-item-visible listener instead.
		lvDynamic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvDynamic
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<GridView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						// While the user is still pulling, the header labels are reset and the
						// last-updated label shows the current date and time in abbreviated form.
						if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
							refreshView
									.getLoadingLayoutProxy()
									.setPullLabel(
											getString(R.string.pull_to_refresh));
							refreshView
									.getLoadingLayoutProxy()
									.setReleaseLabel(
											getString(R.string.release_to_refresh));
							refreshView
									.getLoadingLayoutProxy()
									.setRefreshingLabel(
											getString(R.string.loading));
							String label = DateUtils.formatDateTime(aq
									.getContext(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											getString(R.string.updated) + " : "
													+ label);
						}
					}
				});

		lvDynamic.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Fires each time the last cell becomes visible; isLoading makes repeat calls
				// during a running request return early.
				requstDataSlideDown(page);
			}
		});
		lvDynamic.setOnRefreshListener(new MyOnRefreshListener());
		lvDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Kept by the listener across clicks, but reassigned before each use.
			String type_enum = "";

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent();
				// On the hot tab the grid position is one past the list index, so it is
				// decremented first. Tapping position 3 opens dynamicList index 2, and that
				// decremented index is what goes into the "position" extra for onActivityResult.
				if ("1".equals(flag)) {
					type_enum = dynamicList.get(position - 1).getType();
					position--;
					i.putExtra("dynamic", dynamicList.get(position));
				} else {
					type_enum = dynamicList.get(position).getType();
					i.putExtra("dynamic", dynamicList.get(position));
				}
				// Type "2" marks an ad. It shows AdDialog with the item's name, url and size, and
				// the dialog's listener downloads the package through FileUtils.downApk instead of
				// opening the detail screen.
				if ("2".equals(type_enum)) {
					// 广告
					Dynamic d = dynamicList.get(position);
					AdDialog ads = new AdDialog(WeimiActivity.this,
							d.getName(), d.getUrl(), d.getSize(),
							new LoadingAdsListener() {

								@Override
								public void loadingAdsListener(String name,
										String url) {
									FileUtils.downApk(WeimiActivity.this, name,
											url);
								}
							});
					ads.show();
				} else {
					// 吐槽
					i.putExtra("level", 0);
					i.putExtra("position", position);
					i.setClass(WeimiActivity.this, TucaoDetailActivity.class);
					// Uses MSG_REFRESH_ITEM (2) as the request code, while onActivityResult checks
					// the resultCode rather than this value.
					startActivityForResult(i, MSG_REFRESH_ITEM);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// This switches the tab highlight and flag, then reloads the list for the new flag.
		switch (v.getId()) {
		case R.id.lin_new:
			flag = "0";
			tv_new.setTextColor(getResources().getColor(R.color.purple));
			img_new.setImageResource(R.drawable.title_bar_press);
			tv_hot.setTextColor(getResources().getColor(R.color.black));
			img_hot.setImageResource(R.drawable.title_bar_normal);
			tv_discover.setTextColor(getResources().getColor(R.color.black));
			img_discover.setImageResource(R.drawable.title_bar_normal);
			tv_near.setTextColor(getResources().getColor(R.color.black));
			img_near.setImageResource(R.drawable.title_bar_normal);
			break;
		case R.id.lin_hot:
			flag = "1";
			tv_hot.setTextColor(getResources().getColor(R.color.purple));
			img_hot.setImageResource(R.drawable.title_bar_press);
			tv_new.setTextColor(getResources().getColor(R.color.black));
			img_new.setImageResource(R.drawable.title_bar_normal);
			tv_discover.setTextColor(getResources().getColor(R.color.black));
			img_discover.setImageResource(R.drawable.title_bar_normal);
			tv_near.setTextColor(getResources().getColor(R.color.black));
			img_near.setImageResource(R.drawable.title_bar_normal);
			break;
		case R.id.lin_discover:
			flag = "2";
			tv_discover.setTextColor(getResources().getColor(R.color.purple));
			img_discover.setImageResource(R.drawable.title_bar_press);
			tv_hot.setTextColor(getResources().getColor(R.color.black));
			img_hot.setImageResource(R.drawable.title_bar_normal);
			tv_new.setTextColor(getResources().getColor(R.color.black));
			img_new.setImageResource(R.drawable.title_bar_normal);
			tv_near.setTextColor(getResources().getColor(R.color.black));
			img_near.setImageResource(R.drawable.title_bar_normal);
			break;
		case R.id.lin_near:
			flag = "3";
			tv_near.setTextColor(getResources().getColor(R.color.purple));
			img_near.setImageResource(R.drawable.title_bar_press);
			tv_hot.setTextColor(getResources().getColor(R.color.black));
			img_hot.setImageResource(R.drawable.title_bar_normal);
			tv_discover.setTextColor(getResources().getColor(R.color.black));
			img_discover.setImageResource(R.drawable.title_bar_normal);
			tv_new.setTextColor(getResources().getColor(R.color.black));
			img_new.setImageResource(R.drawable.title_bar_normal);
			break;
		default:
			break;
		}
		// Only the four tab layouts register this listener, and the reload runs after the switch
		// in every case.
		requstDataPullDown();
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			requstDataPullDown();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		}
	}

	/**
	 * Stays true from the start of a request until its callback, or the one-second delay in
	 * requstDataSlideDown, finishes. A tab click during that time changes flag and the highlight,
	 * but its reload is skipped.
	 */
	private boolean isLoading = false;

	/**
	 * 下拉刷新请求
	 */
	private void requstDataPullDown() {
		if (isLoading)
			return;
		isLoading = true;
		// The empty third argument requests the first batch. onFault and onError only stop the
		// refresh indicator and keep the current list.
		g.mydynamic(aq, "", "", "linux", flag,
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
						try {
							String data = response.getString("data");
							id = response.getString("id");
							// Replaces the list and builds a new adapter around it, so the
							// adapter, dynamicList and later appends all share this new list.
							dynamicList = JsonUtils.parse2DynamicList(data);
							mda = new WeimiAdapter(aq, dynamicList, flag);
							lvDynamic.setAdapter(mda);
							lvDynamic.onRefreshComplete();
							page = 1;
						} catch (JSONException e) {
							showToast("已加载全部内容.");
							dynamicList = new LinkedList<Dynamic>();
							mda = new WeimiAdapter(aq, dynamicList, flag);
							lvDynamic.setAdapter(mda);
							lvDynamic.onRefreshComplete();
							page = 1;
						} finally {
							// Cleared in finally so that a parse failure cannot leave later
							// requests blocked.
							isLoading = false;
						}
					}
				});
	}

	// 附近
	public void toNearSecrets() {
		// Has the same effect as tapping the near tab: it sets flag "3", highlights the tab and
		// reloads from the first batch.
		flag = "3";
		tv_near.setTextColor(getResources().getColor(R.color.purple));
		img_near.setImageResource(R.drawable.title_bar_press);
		tv_hot.setTextColor(getResources().getColor(R.color.black));
		img_hot.setImageResource(R.drawable.title_bar_normal);
		tv_discover.setTextColor(getResources().getColor(R.color.black));
		img_discover.setImageResource(R.drawable.title_bar_normal);
		tv_new.setTextColor(getResources().getColor(R.color.black));
		img_new.setImageResource(R.drawable.title_bar_normal);
		requstDataPullDown();
	}

	// 最热
	public void toHotSecrets() {
		// Has the same effect as tapping the hot tab; onCreate calls this to pick the starting
		// tab.
		flag = "1";
		tv_hot.setTextColor(getResources().getColor(R.color.purple));
		img_hot.setImageResource(R.drawable.title_bar_press);
		tv_new.setTextColor(getResources().getColor(R.color.black));
		img_new.setImageResource(R.drawable.title_bar_normal);
		tv_discover.setTextColor(getResources().getColor(R.color.black));
		img_discover.setImageResource(R.drawable.title_bar_normal);
		tv_near.setTextColor(getResources().getColor(R.color.black));
		img_near.setImageResource(R.drawable.title_bar_normal);
		requstDataPullDown();
	}

	/**
	 * 上拉加载更多
	 */
	public void requstDataSlideDown(int pageIndex) {
		if (isLoading)
			return;
		isLoading = true;
		// With no list loaded there is nothing to continue from, so no request is sent. isLoading
		// stays true for one second before the indicator stops, which also absorbs repeated
		// last-item callbacks.
		if (dynamicList == null || dynamicList.size() == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lvDynamic.onRefreshComplete();
					isLoading = false;
				}
			}, 1000);
		} else {
			// Sends the stored cursor id so the next batch follows the last one received.
			g.mydynamic(aq, "", id, "linux", flag,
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
							try {
								String data = response.getString("data");
								id = response.getString("id");
								LinkedList<Dynamic> temp = JsonUtils
										.parse2DynamicList(data);
								// A null parse result ends paging with a toast and leaves the list
								// as it is. Otherwise the batch is appended to the list the
								// adapter shows, and page grows by one.
								if (temp == null) {
									showToast("已加载全部内容.");
									lvDynamic.onRefreshComplete();
								} else {
									dynamicList.addAll(temp);
									mda.notifyDataSetChanged();
									lvDynamic.onRefreshComplete();
									page++;
								}
							} catch (JSONException e) {
								showToast("已加载全部内容.");
								lvDynamic.onRefreshComplete();
							} finally {
								isLoading = false;
							}
						}
					});
		}
	}
}
