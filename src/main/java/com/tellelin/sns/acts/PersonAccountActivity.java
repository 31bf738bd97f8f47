/*
 * Shows the user's account page: avatar and name from the global user, the current balance, and a
 * paged list of account records. The apply row opens a withdrawal dialog. Records load through
 * g.account with a cursor. An empty cursor clears the list first, and each response supplies the
 * next cursor in "id" and the balance in "money". Scroll callbacks track the last visible row and
 * load the next page when scrolling stops on the last record; isLoading prevents overlapping
 * loads.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.UserImageView;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.PersonAccountAdapter;
import com.tellelin.sns.entities.AccountInfo;
import com.tellelin.sns.listeners.ApplyListener;
import com.tellelin.sns.ui.ApplyDialog;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonAccountActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {
	private ListView lv;
	private PersonAccountAdapter adapter;
	/**
	 * Created once and shared with the adapter; loads change it in place, so notifyDataSetChanged
	 * is enough to refresh the view.
	 */
	private LinkedList<AccountInfo> list = new LinkedList<AccountInfo>();

	private UserImageView iv_portrait;
	private TextView tv_name;
	private RelativeLayout rel_apply;
	private TextView tv_balance;
	/**
	 * Cursor for the next page: "" means the first page, and each successful response replaces it.
	 */
	private String id = "";
	/**
	 * Rewritten on every onScroll and compared with the adapter's last index when scrolling stops.
	 */
	private int visibleLastIndex;
	private String money;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_account);
		lv = (ListView) findViewById(R.id.list);
		rel_apply = (RelativeLayout) findViewById(R.id.rel_apply);
		iv_portrait = (UserImageView) findViewById(R.id.iv_portrait);
		tv_name = (TextView) findViewById(cn.smssdk.R.id.tv_name);
		tv_balance = (TextView) findViewById(R.id.tv_balance);

		iv_portrait.setImageUrl(Global.getUserInstance().getHead_image());
		tv_name.setText(Global.getUserInstance().getUser_name());

		aq.find(R.id.titlebar_left_btn).visible().image(
				R.drawable.back).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.titlebar_title).visible()
				.text(R.string.personaccount);
		rel_apply.setOnClickListener(this);

		adapter = new PersonAccountAdapter(this, list);
		lv.setAdapter(adapter);
		requstDataSlideDown("");
		lv.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_apply:
			new ApplyDialog(this, R.style.Translucent_NoTitle,
					new ApplyListener() {

						@Override
						public void onSubmit(String num) {
							// The amount from the dialog is passed as entered. Only success shows
							// feedback; fault and error are silent.
							g.getMoney(aq, num, new OnResultReturnListener() {

								@Override
								public void onFault(Throwable e) {
								}

								@Override
								public void onError(MAppException e) {
								}

								@Override
								public void onComplete(JSONObject response) {
									showToast("提款申请提交成功,请耐心等待系统审核.");
								}
							});
						}
					}).show();
			break;

		default:
			break;
		}
	}

	private void requstDataSlideDown(String lmt) {
		// The flag is set here rather than checked; the scroll handler checks it before calling.
		isLoading = true;
		// An empty cursor means a fresh load, so old records are cleared before the first page is
		// appended.
		if("".equals(lmt)){
			list.clear();
		}
		g.account(aq, lmt, new OnResultReturnListener() {
			@Override
			public void onFault(Throwable e) {
				isLoading = false;
			}

			@Override
			public void onError(MAppException e) {
				isLoading = false;
			}

			@Override
			public void onComplete(JSONObject response) {
				try {
					// 解析数据
					String data = response.getString("data");
					LinkedList<AccountInfo> tempList = JsonUtils
							.parseAccountList(data);
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
					// These keys are read after the records are appended. If either key is
					// missing, the new rows stay shown but the cursor and balance keep their old
					// values.
					id = response.getString("id");
					money = response.getString("money");
					tv_balance.setText(money );

					isLoading = false;

				} catch (JSONException e) {
					isLoading = false;
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 with 4 rows visible gives visibleLastIndex 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 9 records itemsLastIndex is 8, so stopping with row 8 visible requests the
		// page after cursor id.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			// 加载更多数据
			if (!isLoading) {
				requstDataSlideDown(id);
			}

		}
	}
}
