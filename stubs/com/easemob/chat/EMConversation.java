// Stand-in for the Easemob IM SDK 2.x conversation: one account's messages with one peer or group,
// oldest first, and how many of them are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	List<EMMessage> messages = new ArrayList<EMMessage>();
	int unreadMsgCount;

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnsetMsgCount() {
		unreadMsgCount = 0;
	}
}
