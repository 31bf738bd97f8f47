/*
 * Works out the index letter that a chat contact is grouped under and stores it on the contact as
 * its header.
 */
package com.tellelin.framework.utils;

import com.easemob.chatuidemo.domain.EasemobUser;

/**
 * Helpers for chat contacts.
 */
public class EaseUtils {

	/**
	 * The contact list groups contacts by header: the upper-case first letter of the nick (or of
	 * the username when there is no nick), and "#" for anything else.
	 */
	public static void setUserHeader(EasemobUser user) {
		String name = user.getNick() != null && user.getNick().length() > 0 ? user.getNick() : user.getUsername();
		char c = name != null && name.length() > 0 ? Character.toUpperCase(name.charAt(0)) : '#';
		// Example: the nick "bob" gives B, and a nick starting with a digit or a Chinese character
		// gives #.
		user.setHeader(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
	}
}
