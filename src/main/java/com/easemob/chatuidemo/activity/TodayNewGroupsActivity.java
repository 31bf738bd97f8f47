/*
 * Shows a searchable list of groups; onCreate starts a request through g.todayGroup, and
 * everything after that happens in its callbacks. On completion the "data" string is parsed into
 * EMGroupInfo objects and the adapter is built. Only then are the row click handler, the search
 * box and its clear button wired up, so those fields stay null until a reply has been parsed. The
 * failure callbacks and the completion path hide the progress bar, and tapping a row opens
 * GroupSimpleDetailActivity with the chosen group as the "groupinfo" extra.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.UserImageView;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMGroupInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日新群组列表页面
 * 
 */
public class TodayNewGroupsActivity extends com.tellelin.framework.BaseActivity {
	private ListView listView;
	private GroupsAdapter adapter;
	private EditText query;
	private ImageButton clearSearch;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_todaynew_groups);

		pb = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.list);
		g.todayGroup(aq, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
				// A fault or error leaves the list without an adapter; only the spinner is hidden.
				pb.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError(MAppException e) {
				pb.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onComplete(JSONObject result) {
				try {
					// getString throws JSONException when "data" is absent, and the catch below
					// handles that by hiding the spinner.
					String data = result.getString("data");
					if (data == null) {

						return;
					}
					List<EMGroupInfo> groupInfos = JsonUtils.parse2GroupInfoList(data);
					pb.setVisibility(View.INVISIBLE);
					// The resource id passed to the super constructor is not used for list rows,
					// because getView inflates its own layout.
					adapter = new GroupsAdapter(TodayNewGroupsActivity.this, 1, groupInfos);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// ArrayAdapter.getItem reads the filtered list, so position refers to
							// what is shown after a search, not to the original order.
							startActivity(new Intent(TodayNewGroupsActivity.this, GroupSimpleDetailActivity.class).putExtra("groupinfo",
									(Serializable) adapter.getItem(position)));
						}
					});

					query = (EditText) findViewById(R.id.query);
					clearSearch = (ImageButton) findViewById(R.id.search_clear);
					query.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// ArrayAdapter's built-in filter matches the lowercased toString() of
							// each item by its start or by the start of any space-separated word,
							// and it publishes results asynchronously.
							adapter.getFilter().filter(s);
							if (s.length() > 0) {
								clearSearch.setVisibility(View.VISIBLE);
							} else {
								clearSearch.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					clearSearch.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clearing the text fires onTextChanged with an empty sequence, which
							// resets the filter and hides this button.
							query.getText().clear();

						}
					});
				} catch (JSONException e) {
					pb.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
				// Runs after success and after a caught JSONException alike.
				pb.setVisibility(View.INVISIBLE);
			}
		});

	}

	/**
	 * The public void (View) shape is what an android:onClick attribute in a layout needs.
	 */
	public void back(View view) {
		finish();
	}

	private class GroupsAdapter extends ArrayAdapter<EMGroupInfo> {

		private LayoutInflater inflater;

		public GroupsAdapter(Context context, int res, List<EMGroupInfo> groups) {
			super(context, res, groups);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Reuses convertView when the list recycles one and inflates a row only otherwise. The
		 * avatar URL is Global.URL_GroupPic followed by the group id and ".jpg", so id 123 gives
		 * URL_GroupPic + "123.jpg".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.easemob_row_group, null);
			}

			((UserImageView) convertView.findViewById(R.id.avatar)).setImageUrl(Global.URL_GroupPic + getItem(position).getGroupId() + ".jpg");

			((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getGroupName());

			return convertView;
		}

	}
}
