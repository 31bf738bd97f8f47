/*
 * Holds the fields that EasemobUser and ExtraUser share beyond EMContact: avatar, gender, list
 * header and an unread count. It is package-private and abstract, so only those two subclasses
 * exist.
 */
package com.easemob.chatuidemo.domain;

import com.easemob.chat.EMContact;

/**
 * What EasemobUser and ExtraUser both keep beside the chat user name and nick: avatar, gender,
 * list header letter and the unread count shown on the row. The count lives only in memory.
 */
abstract class ContactUser extends EMContact {
	private String icon;
	private String gender;
	/**
	 * Only a setter is shown; the value is set by EaseUtils.setUserHeader when UserDao reads the
	 * contacts.
	 */
	private String header;
	/**
	 * Set by callers; ChatHistoryAdapter reads it for ExtraUser rows only.
	 */
	private int unreadMsgCount;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
