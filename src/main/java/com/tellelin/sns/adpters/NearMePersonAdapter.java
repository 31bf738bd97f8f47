/*
 * Adapts nearby users (User2) to rows of fujin_list showing portrait, gender icon, name and age.
 * getView reuses recycled rows through a ViewHolder kept as the row's tag, and refills every view
 * from the user at the position on each call. A null list gives an empty adapter; otherwise the
 * list is kept by reference.
 */
package com.tellelin.sns.adpters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.UserImageView;
import com.tellelin.sns.entities.User2;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

/**
 * Lists people nearby with portrait, name, gender icon and age.
 */
public class NearMePersonAdapter extends BaseAdapter {

	/**
	 * Used only for its context when inflating rows.
	 */
	private AQuery aq;
	private LinkedList<User2> list;

	public NearMePersonAdapter(AQuery aq, LinkedList<User2> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list == null) this.list = new LinkedList<User2>();
		else this.list = list;
		this.aq = aq;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order rather than the user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Rows are inflated only when no recycled row is given, without a parent; the list
			// lays them out.
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.fujin_list, null);
			holder.ivPortrait = (UserImageView) convertView.findViewById(R.id.iv_portrait);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);

			convertView.setTag(holder);
		} else {
			// A recycled row brings its holder along. Every view is set again below, so nothing
			// from the earlier user stays.
			holder = (ViewHolder) convertView.getTag();
		}

		User2 user = list.get(position);

		holder.ivPortrait.setImageUrl(user.getHead_image());
		// Only "1" gives the male icon, as in the other people lists.
		holder.ivSex.setImageResource("1".equals(user.getGender()) ? R.drawable.small_male : R.drawable.small_female);
		holder.tvName.setText(user.getUser_name());
		holder.tvAge.setText(user.getAge());

		return convertView;
	}

	public static class ViewHolder {
		ImageView ivSex;
		TextView tvName, tvAge;
		UserImageView ivPortrait;
	}
}
