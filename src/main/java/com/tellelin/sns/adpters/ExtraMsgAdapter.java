/*
 * Turns a list of ExtraMsg entries into rows for activity and system messages. A marker in each
 * message id picks the row's icon and title. Activity rows parse their body into a Party and open
 * HdDetailActivity on tap, while system rows show the body text and ignore taps. Rows alternate
 * backgrounds by position and reuse views through a ViewHolder kept in the view's tag.
 */
package com.tellelin.sns.adpters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.acts.HdDetailActivity;
import com.tellelin.sns.entities.Party;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.domain.ExtraMsg;
import com.easemob.util.DateUtils;

import java.util.Date;
import java.util.LinkedList;

/**
 * @ClassName:ExtraMsgAdapter
 * @Description:系统消息和活动消息适配器
 */
public class ExtraMsgAdapter extends BaseAdapter {
	private LinkedList<ExtraMsg> list;
	private AQuery aq;

	/**
	 * A null list becomes an empty one so getCount returns 0. A non-null list is kept by
	 * reference, so changes to it show after notifyDataSetChanged.
	 */
	public ExtraMsgAdapter(AQuery aq, LinkedList<ExtraMsg> list) {
		if (list == null) {
			this.list = new LinkedList<ExtraMsg>();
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
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_extramsg, null);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.message = (TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ExtraMsg extraMsg = list.get(position);

		// Even positions get the plain background and odd ones the grey, e.g. position 3 is grey.
		if (position % 2 == 0) {
			holder.rl.setBackgroundResource(R.drawable.easemob_mm_listitem);
		} else {
			holder.rl.setBackgroundResource(R.drawable.easemob_mm_listitem_grey);
		}

		if (extraMsg.getEventtype() == ExtraMsg.EventType.ACT) {

			// Markers are checked in the order u1, u2, u3, so an id containing both u1 and u3 gets
			// the friend-activity title.
			if (extraMsg.getMsgid().contains("u1")) {
				holder.icon.setImageResource(R.drawable.message_friend);
				holder.name.setText("好友活动提醒");
			} else if (extraMsg.getMsgid().contains("u2")) {
				holder.icon.setImageResource(R.drawable.message_sport);
				holder.name.setText("活动邀请提醒");
			} else if (extraMsg.getMsgid().contains("u3")) {
				holder.icon.setImageResource(R.drawable.message_start);
				holder.name.setText("活动开始提醒");
			} 
			// The body is parsed on every bind and the Party is captured by this row's listener.
			// The new-task flag lets startActivity work from the adapter's context even when that
			// context is not an activity.
			final Party party = JsonUtils.parse2Obj(extraMsg.getMsgbody(), Party.class);
			holder.rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(aq.getContext(), HdDetailActivity.class);
					i.putExtra("party", party);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					aq.getContext().startActivity(i);
				}
			});
			holder.message.setText(extraMsg.getMsgName());

		} else if (extraMsg.getEventtype() == ExtraMsg.EventType.SYSTEM) {
			// A recycled row may still carry an activity row's listener; system messages open nothing.
			holder.rl.setOnClickListener(null);
			// Only ids containing u4 fill the icon, title and message.
			if (extraMsg.getMsgid().contains("u4")) {
				holder.icon.setImageResource(R.drawable.message_sys);
				holder.name.setText("系统消息");
				holder.message.setText(extraMsg.getMsgbody());
			}
		}
		// The message time is treated as milliseconds since the epoch when built into a Date.
		holder.time.setText(DateUtils.getTimestampString(new Date(extraMsg.getMsgtime())));
		return convertView;
	}

	/**
	 * Holds a row's views so later binds skip findViewById.
	 */
	static class ViewHolder {
		RelativeLayout rl;
		TextView name;
		TextView time;
		ImageView icon;
		TextView message;
	}
}
