/*
 * Feeds a grid of visitor avatars. Each cell loads one Visitor's head image into a circular view,
 * and tapping the cell opens a profile screen. getView reuses cells through a ViewHolder kept in
 * the view tag. It reattaches the click listener each time, so a recycled cell opens the visitor
 * now bound to it. A null list is replaced by an empty one, which gives a count of 0.
 */
package com.tellelin.sns.adpters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.sns.Global;
import com.tellelin.sns.acts.MySpaceActivity;
import com.tellelin.sns.acts.PersonSpaceActivity;
import com.tellelin.sns.entities.Visitor;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

public class VisitorAdapter extends BaseAdapter {

	private LinkedList<Visitor> list;
	private AQuery aq;

	public VisitorAdapter(AQuery aq, LinkedList<Visitor> list) {
		if (list == null)
			this.list = new LinkedList<Visitor>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.grid_visitor, null);

			holder.ivVisitor = (CircleUserImageView) convertView.findViewById(R.id.iv_visitor);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Visitor visitor = list.get(position);

		holder.ivVisitor.setImageUrl(visitor.getHead_image());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Compares the signed-in user's code with the visitor's. A match opens
				// MySpaceActivity with no extras. Otherwise PersonSpaceActivity gets the visitor's
				// code as usercode. The global user and its getUser value must be non-null here.
				if (Global.getUserInstance().getUser().equals(visitor.getUser())) {
					Intent i = new Intent(aq.getContext(), MySpaceActivity.class);
					aq.getContext().startActivity(i);
				} else {
					Intent i = new Intent(aq.getContext(), PersonSpaceActivity.class);
					i.putExtra("usercode", visitor.getUser());
					aq.getContext().startActivity(i);
				}

			}
		});

		return convertView;
	}

	public static class ViewHolder {
		CircleUserImageView ivVisitor;
	}

}
