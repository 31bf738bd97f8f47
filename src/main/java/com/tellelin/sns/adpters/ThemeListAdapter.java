/*
 * Adapts preset Theme entries to rows of item_theme showing one banner picture each. With a single
 * view per row, no holder class is needed: the ThemeImageView itself is stored as the row's tag. A
 * null list gives an empty adapter.
 */
package com.tellelin.sns.adpters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.ThemeImageView;
import com.tellelin.sns.entities.Theme;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

/**
 * Lists the preset space themes as banner pictures. ThemeActivity applies the tapped one.
 */
public class ThemeListAdapter extends BaseAdapter {

	/**
	 * Used only for its context when inflating rows.
	 */
	private AQuery aq;
	private LinkedList<Theme> list;

	public ThemeListAdapter(AQuery aq, LinkedList<Theme> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list == null) this.list = new LinkedList<Theme>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeImageView ivTheme;
		if (convertView == null) {
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_theme, null);
			ivTheme = (ThemeImageView) convertView.findViewById(R.id.iv_theme);
			// The tag is the image view itself, so a recycled row needs no findViewById.
			convertView.setTag(ivTheme);
		} else {
			ivTheme = (ThemeImageView) convertView.getTag();
		}

		// Each bind sets the image URL again, replacing the picture of the row's earlier theme.
		ivTheme.setImageUrl(list.get(position).getImage());

		return convertView;
	}
}
