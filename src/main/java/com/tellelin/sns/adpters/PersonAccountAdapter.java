/*
 * Adapts AccountInfo records to rows of item_personal_account showing content, money and time.
 * getView inflates a row only when none is recycled, and keeps its three text views in a
 * ViewHolder tag. It then sets them from the record at the position. The values are shown as the
 * strings the record holds.
 */
package com.tellelin.sns.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellelin.sns.entities.AccountInfo;
import com.tellelin.ttqjh.R;

import java.util.List;

/**
 * Rows of the account history: what the record is for, its amount and its time.
 */
public class PersonAccountAdapter extends BaseAdapter {

	private Context context;
	private List<AccountInfo> list;

	public PersonAccountAdapter(Context context, List<AccountInfo> list) {
		this.context = context;
		// The list is kept by reference with no null check, and getCount reads its size directly.
		this.list = list;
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
			// Inflated without a parent; the list view lays the row out.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_account, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AccountInfo info = list.get(position);
		holder.tvContent.setText(info.getContent());
		// The amount is shown exactly as stored, with no unit or formatting added.
		holder.tvMoney.setText(info.getMoney());
		holder.tvTime.setText(info.getTime());

		return convertView;
	}

	public static class ViewHolder {
		TextView tvContent, tvMoney, tvTime;
	}
}
