/*
 * Adapts a list of Gift entries to grid cells showing the gift's picture, loaded from its URL, and
 * its name. getView inflates grid_gift only when no recycled cell is given, and keeps the found
 * views in a ViewHolder stored as the cell's tag. It then refills them from the gift at that
 * position. The list is kept by reference, so changes to it appear after the adapter is notified.
 */
package com.tellelin.sns.adpters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.NetImageView;
import com.tellelin.sns.entities.Gift;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

/**
 * Shows the gifts a user has received in the space grid: picture and name.
 */
public class Gift4SpaceAdapter extends BaseAdapter {

	private LinkedList<Gift> list;
	/**
	 * Gives the context for inflating cells.
	 */
	private AQuery aq;

	public Gift4SpaceAdapter(AQuery aq, LinkedList<Gift> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list == null)
			this.list = new LinkedList<Gift>();
		else
			this.list = list;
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
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.grid_gift, null);
			holder.ivGift = (NetImageView) convertView.findViewById(R.id.iv_gift);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			// A recycled cell brings its holder along. Both fields are set again below, so no
			// earlier gift's picture or name stays.
			holder = (ViewHolder) convertView.getTag();
		}

		Gift gift = list.get(position);
		holder.ivGift.setImageUrl(gift.getGift_image());
		holder.tvName.setText(gift.getGift_name());

		return convertView;
	}

	public static class ViewHolder {
		NetImageView ivGift;
		TextView tvName;
	}
}
