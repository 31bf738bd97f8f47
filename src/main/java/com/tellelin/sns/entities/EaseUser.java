/*
 * Carries a friend's user code, nick, gender and head image as strings; with only getters, its
 * values stay as the parser filled them.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A friend or search result; Global turns it into an EasemobUser for the chat contacts.
 */
public class EaseUser implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user;
	private String user_name;
	private String gender;
	private String head_image;

	public String getUser() {
		return user;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getGender() {
		return gender;
	}

	public String getHead_image() {
		return head_image;
	}

}
