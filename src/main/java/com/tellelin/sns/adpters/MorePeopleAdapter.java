/*
 * Lists users with avatar, gender icon, name and registration time, one inflated row per user
 * reused through a view holder. A null list passed to the constructor becomes an empty list, so
 * the adapter always has a list and shows nothing for it.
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
import com.tellelin.sns.entities.User3;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

public class MorePeopleAdapter extends BaseAdapter{

	private AQuery aq;
	private LinkedList<User3> list;
	
	public MorePeopleAdapter(AQuery aq, LinkedList<User3> list) {
		if(list == null) this.list = new LinkedList<User3>();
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_morepeople, null);
			holder.ivPortrait = (UserImageView) convertView.findViewById(R.id.iv_portrait);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			// The name view's id comes from cn.smssdk.R, not the app's own R class, so it resolves
			// only if that id exists in item_morepeople.
			holder.tvName = (TextView) convertView.findViewById(cn.smssdk.R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.iv_time);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		User3 user = list.get(position);
		
		holder.ivPortrait.setImageUrl(user.getHead_image());
		// Only the gender "1" shows the male icon; any other value, null included, shows the
		// female icon.
		holder.ivSex.setImageResource("1".equals(user.getGender()) ? R.drawable.small_male : R.drawable.small_female);
		holder.tvName.setText(user.getUser_name());
		// The registration time is shown as the server's string, without formatting.
		holder.tvTime.setText(user.getRegistration_time());
		
		return convertView;
	}
	
	public static class ViewHolder{
		ImageView ivSex;
		TextView tvName, tvTime;
		UserImageView ivPortrait;
	}
}
