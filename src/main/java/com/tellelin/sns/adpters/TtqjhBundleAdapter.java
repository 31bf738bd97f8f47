/*
 * Backs an Android list of TtqjhBundle entries. Each row shows one entry's name, total price,
 * people count, time range, address and photo, and its select button hands that entry back to the
 * calling screen. getView reuses rows through a ViewHolder kept in the view tag. On every call it
 * rebinds the text, the image and a fresh click listener, so a recycled row always acts on the
 * entry now shown in it.
 */
package com.tellelin.sns.adpters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.IconImageView;
import com.tellelin.sns.entities.TtqjhBundle;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

public class TtqjhBundleAdapter extends BaseAdapter {

	private AQuery aq;
	private LinkedList<TtqjhBundle> list;

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null list
	 * is kept as the same object, so later changes to it show once the adapter is told that the
	 * data changed.
	 */
	public TtqjhBundleAdapter(AQuery aq, LinkedList<TtqjhBundle> list) {
		this.aq = aq;
		if (list == null)
			this.list = new LinkedList<TtqjhBundle>();
		else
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

		// Only a freshly inflated row looks up its child views. A recycled row takes the holder
		// already stored in its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_deal_partymeat, null);
			holder.tv_setmeal_name = (TextView) convertView.findViewById(cn.smssdk.R.id.tv_name);
			holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
			holder.tv_peoplenum = (TextView) convertView.findViewById(R.id.tv_peoplenum);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.btn_select = (Button) convertView.findViewById(R.id.btn_select);
			holder.ivIcon = (IconImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final TtqjhBundle item = list.get(position);

		holder.tv_setmeal_name.setText(item.getName());
		holder.tv_cost.setText(item.getTotal_price());
		holder.tv_peoplenum.setText(item.getP_num());
		// Joins the two times with a hyphen, so 10:00 and 22:00 show as 10:00-22:00.
		holder.tv_time.setText(item.getYy_btime() + "-" + item.getYy_etime());
		holder.tv_address.setText(item.getAddress());
		holder.ivIcon.setImageUrl(item.getPhoto_url());

		holder.btn_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the entry's fields into a result Intent. packageID goes out under
				// business_id, total_price under cost and p_num under nums.
				Intent i = new Intent();
				i.putExtra("name", item.getName());
				i.putExtra("business_id", item.getPackageID());
				i.putExtra("address", item.getAddress());
				i.putExtra("photo", item.getPhoto_url());
				i.putExtra("cost", item.getTotal_price());
				i.putExtra("nums", item.getP_num());
				// The caller gets result code 20. The casts below need the AQuery context to be an
				// Activity, or the click throws ClassCastException.
				i.putExtra("ttqjh", 1);

				((Activity) aq.getContext()).setResult(20, i);
				((Activity) aq.getContext()).finish();
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		TextView tv_setmeal_name;// 套餐名
		TextView tv_cost;// 消费
		TextView tv_peoplenum;// 人数
		TextView tv_time;
		TextView tv_address;// 地址

		IconImageView ivIcon;

		Button btn_select;
	}
}
