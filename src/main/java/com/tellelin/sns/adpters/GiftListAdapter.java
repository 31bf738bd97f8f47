/*
 * Binds a list of Gift entries to rows showing each gift's image, name, gold price and charm
 * value. Row views are reused through a ViewHolder stored in the view's tag.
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
 * 
 *  
 * @ClassName: GiftListAdapter
 * @Description:礼物列表适配器
 */
public class GiftListAdapter extends BaseAdapter {
	private LinkedList<Gift> list;
	private AQuery aq;

	/**
	 * A null list becomes an empty one so getCount returns 0. A non-null list is kept by
	 * reference, so changes to it show after notifyDataSetChanged.
	 */
	public GiftListAdapter(AQuery aq, LinkedList<Gift> list) {
		if (list == null) {
			this.list = new LinkedList<Gift>();
		} else {
			this.list = list;
		}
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
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_gift, null);
			holder.ivGift = (NetImageView) convertView.findViewById(R.id.iv_gift);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvGold = (TextView) convertView.findViewById(R.id.tv_gold);
			holder.tvCharm = (TextView) convertView.findViewById(R.id.tv_charm);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Gift gift = list.get(position);
		// Every field is set on each bind, so a reused row shows only the current gift.
		holder.ivGift.setImageUrl(gift.getGift_image());
		holder.tvName.setText(gift.getGift_name());
		// Price and charm are joined into labels, e.g. price 10 and charm 5 give 10金币 and 魅力 +5.
		holder.tvGold.setText(gift.getGift_price() + "金币");
		holder.tvCharm.setText("魅力 +" + gift.getGift_charm());

		return convertView;
	}

	/**
	 * Holds a row's views so later binds skip findViewById.
	 */
	public static class ViewHolder {
		NetImageView ivGift;
		TextView tvName;
		TextView tvGold;
		TextView tvCharm;

	}
}
