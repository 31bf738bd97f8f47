/*
 * Shows friend-request InviteMessages as rows of avatar, sender, reason and answer buttons.
 * getView picks which buttons appear from each message's status. Taps on a pending request call
 * Global's agreeFriend or refuseFriend with the request's usercode and an AnswerListener holding
 * the status to store. On the server's success, that listener writes the status into the message
 * and its InviteMessgeDao row, then redraws the list. Server faults and errors leave everything
 * unchanged.
 */
package com.tellelin.sns.adpters;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.UserImageView;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;

import org.json.JSONObject;

import java.util.List;

/**
 * Friend-request notices. A pending request offers agree and refuse; the answer goes to the
 * server, and on success the row's stored status changes so the buttons stay answered.
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	/**
	 * Gives the context for inflating rows and is also passed along with the friend requests.
	 */
	private AQuery aq;

	/**
	 * resource is handed on to ArrayAdapter only; rows always use easemob_row_invite_msg.
	 */
	public NewFriendsMsgAdapter(AQuery aq, int resource, List<InviteMessage> objects) {
		// The list goes to ArrayAdapter, and getItem reads it from there.
		super(aq.getContext(), resource, objects);
		this.aq = aq;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.easemob_row_invite_msg, null);
			holder.avatar = (UserImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			holder.btnAgree = (Button) convertView.findViewById(R.id.user_state);
			holder.btnRefuse = (Button) convertView.findViewById(R.id.user_state_refuse);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below can capture the message of this row.
		final InviteMessage msg = getItem(position);
		holder.avatar.setImageUrl(msg.getIcon());
		holder.name.setText(msg.getFrom());
		holder.reason.setText(msg.getReason());

		// Only a request still waiting for an answer can be agreed or refused. Rows the other
		// side answered (BEAGREED, BEREFUSED) are notices without buttons.
		InviteMesageStatus status = msg.getStatus();
		// This branch sets the visibility, enabled state and text again every time, because a
		// recycled row may come from an answered one that disabled or hid them.
		if (status == InviteMesageStatus.BEINVITEED) {
			holder.btnAgree.setVisibility(View.VISIBLE);
			holder.btnAgree.setEnabled(true);
			holder.btnAgree.setText("同意");
			holder.btnRefuse.setVisibility(View.VISIBLE);
			// New listeners are set on each bind, replacing those of the row's earlier message.
			holder.btnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.getInstance().agreeFriend(aq, msg.getUsercode(), "", new AnswerListener(msg, InviteMesageStatus.AGREED));
				}
			});
			holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.getInstance().refuseFriend(aq, msg.getUsercode(), "", new AnswerListener(msg, InviteMesageStatus.REFUSED));
				}
			});
		} else if (status == InviteMesageStatus.AGREED || status == InviteMesageStatus.REFUSED) {
			// An answered request keeps the agree button as a disabled label saying which answer
			// was given.
			holder.btnAgree.setVisibility(View.VISIBLE);
			holder.btnAgree.setEnabled(false);
			holder.btnAgree.setText(status == InviteMesageStatus.AGREED ? "已同意" : "已拒绝");
			holder.btnRefuse.setVisibility(View.GONE);
		} else {
			// Any other status hides both buttons, including on recycled rows.
			holder.btnAgree.setVisibility(View.GONE);
			holder.btnRefuse.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * On the server's success, stores the answer for the message (found by its time, as
	 * deleteSingleMessage finds it) and redraws the list. Failures leave the request pending.
	 */
	private class AnswerListener implements OnResultReturnListener {
		private InviteMessage msg;
		/**
		 * The status to store once the server accepts the answer: AGREED for agree, REFUSED for
		 * refuse.
		 */
		private InviteMesageStatus status;

		AnswerListener(InviteMessage msg, InviteMesageStatus status) {
			this.msg = msg;
			this.status = status;
		}

		@Override
		public void onFault(Throwable e) {
		}

		@Override
		public void onError(MAppException e) {
		}

		@Override
		public void onComplete(JSONObject response) {
			// The in-memory status is set first, so the redraw below takes the answered branch of
			// getView for this row.
			msg.setStatus(status);
			ContentValues values = new ContentValues();
			// The status is stored as its ordinal, so reordering InviteMesageStatus would change
			// the meaning of rows already stored.
			values.put(InviteMessgeDao.COLUMN_NAME_STATUS, status.ordinal());
			// The row is keyed by the message's time in string form.
			InviteMessgeDao.getInstance().updateMessage(String.valueOf(msg.getTime()), values);
			notifyDataSetChanged();
		}
	}

	public static class ViewHolder {
		UserImageView avatar;
		TextView name;
		TextView reason;
		Button btnAgree;
		Button btnRefuse;
	}
}
