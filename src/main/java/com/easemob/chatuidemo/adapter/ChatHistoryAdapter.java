/*
 * Builds the recent-conversation list from a mix of EMContact kinds: ExtraUser notice channels,
 * EMGroup groups and EasemobUser contacts. getView picks the avatar, name, last message and unread
 * count for each row from the source that kind uses. Notices come from ExtraMsgDao and chats from
 * the chat manager's conversation. The filter searches the full copy held in all and publishes its
 * matches into the adapter's own list. remove keeps both lists in step, so a filtered view never
 * brings back an entry that was removed.
 */
package com.easemob.chatuidemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.UserImageView;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.db.ExtraMsgDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.chatuidemo.domain.ExtraMsg;
import com.easemob.chatuidemo.domain.ExtraUser;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近联系: one row per contact, group or notice channel with its last message, time and unread
 * count. The row layout is its own, so the res passed in is not inflated.
 */
public class ChatHistoryAdapter extends ArrayAdapter<EMContact> {
	private AQuery aq;
	// every entry, while the adapter itself holds the filtered ones
	private List<EMContact> all;
	private Filter filter;

	public ChatHistoryAdapter(AQuery aq, int res, List<EMContact> objects) {
		// The res argument only satisfies the super constructor; getView always inflates
		// easemob_row_chat_history itself.
		super(aq.getContext(), res, objects);
		this.aq = aq;
		// A separate copy, so clearing the adapter during filtering does not lose the entries the
		// next filter pass must search.
		this.all = new ArrayList<EMContact>(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.easemob_row_chat_history, null);
		}
		EMContact contact = getItem(position);
		UserImageView avatar = (UserImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);

		int unreadCount;
		// Notice channels have no chat conversation, so their last message and unread count come
		// from the notice store and from the ExtraUser itself.
		if (contact instanceof ExtraUser) {
			// 系统消息和活动消息: the icon follows the channel, as in ExtraMsgAdapter
			String username = contact.getUsername();
			// The icon follows the user name's prefix; any name without one of these three
			// prefixes gets the system icon.
			if (username.startsWith("u1")) {
				avatar.setImageResource(R.drawable.message_friend);
			} else if (username.startsWith("u2")) {
				avatar.setImageResource(R.drawable.message_sport);
			} else if (username.startsWith("u3")) {
				avatar.setImageResource(R.drawable.message_start);
			} else {
				avatar.setImageResource(R.drawable.message_sys);
			}
			name.setText(contact.getNick());
			// Only the first entry of the returned list is used; when the list is empty, the
			// message and time views are not set.
			List<ExtraMsg> last = ExtraMsgDao.getInstance().getMessagesList(username, "0", "1");
			if (!last.isEmpty()) {
				ExtraMsg msg = last.get(0);
				// SYSTEM notices show their body and every other event type shows its name.
				message.setText(msg.getEventtype() == ExtraMsg.EventType.SYSTEM ? msg.getMsgbody() : msg.getMsgName());
				time.setText(DateUtils.getTimestampString(new Date(msg.getMsgtime())));
			}
			unreadCount = ((ExtraUser) contact).getUnreadMsgCount();
		} else {
			if (contact instanceof EMGroup) {
				// Group avatars use the same URL scheme as GroupSimpleDetailActivity: base, group
				// id, then ".jpg".
				avatar.setImageUrl(Global.URL_GroupPic + ((EMGroup) contact).getGroupId() + ".jpg");
				name.setText(((EMGroup) contact).getGroupName());
			} else {
				avatar.setImageUrl(((EasemobUser) contact).getIcon());
				name.setText(contact.getNick());
			}
			// Groups and contacts both look up their conversation by getUsername().
			EMConversation conversation = EMChatManager.getInstance().getConversation(contact.getUsername());
			EMMessage lastMessage = conversation.getLastMessage();
			if (lastMessage != null) {
				// Any message that is not voice is cast to TextMessageBody.
				message.setText(lastMessage.getType() == EMMessage.Type.VOICE ? "[语音]"
						: ((TextMessageBody) lastMessage.getBody()).getMessage());
				time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			}
			unreadCount = conversation.getUnreadMsgCount();
		}
		if (unreadCount > 0) {
			unread.setText(String.valueOf(unreadCount));
			unread.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned whether or
			// not they have unread messages.
			unread.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void remove(EMContact object) {
		// Removing the entry from all as well as from the adapter keeps it from coming back on the
		// next filter pass.
		all.remove(object);
		super.remove(object);
	}

	/**
	 * Keeps the entries whose shown name or user name contains the typed text.
	 */
	@Override
	public Filter getFilter() {
		// The filter is created on first use and then reused.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<EMContact> found = new ArrayList<EMContact>();
					// A null prefix becomes "", which every user name contains, so clearing the
					// search brings back every entry.
					String text = prefix == null ? "" : prefix.toString();
					for (EMContact contact : all) {
						// Groups are matched on their group name and everyone else on their nick;
						// a null name still leaves the user-name match.
						String shown = contact instanceof EMGroup ? ((EMGroup) contact).getGroupName() : contact.getNick();
						if (contact.getUsername().contains(text) || (shown != null && shown.contains(text))) {
							found.add(contact);
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// With notifications off, clear and addAll do not each redraw the list; the
					// single notifyDataSetChanged afterwards also turns ArrayAdapter's automatic
					// notifying back on.
					setNotifyOnChange(false);
					clear();
					addAll((List<EMContact>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
