/*
 * Shows the avatars of a party's users in a grid, one CircleUserImageView per cell, capped at
 * seven cells. A null list shows no cells, and recycled cells only have their image URL replaced.
 */
package com.tellelin.sns.adpters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.sns.entities.User3;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

public class HdPeopleAdatper extends BaseAdapter{

	private AQuery aq;
	private LinkedList<User3> list;

	public String usercode = "";
	
	public HdPeopleAdatper(AQuery aq, LinkedList<User3> list) {
		this.aq = aq;
		this.list = list;
	}

	@Override
	public int getCount() {
		if(list == null) return 0;
		// The cap limits the grid, not the list: 10 users give 7 cells and 3 users give 3.
		return list.size()>7 ? 7: list.size();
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.grid_headpic, null);
			holder.ivVisitor = (CircleUserImageView) convertView.findViewById(R.id.iv_visitor);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		User3 user = list.get(position);
		
		holder.ivVisitor.setImageUrl(user.getHead_image());
		
		return convertView;
	}
	
	public static class ViewHolder{
		CircleUserImageView ivVisitor;
	}
	
}
