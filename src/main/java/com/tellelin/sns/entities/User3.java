/*
 * Carries a participant's code, nick, head image, gender and registration_time as read-only
 * strings; the time stays the text the server sent and is never parsed here.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A party participant.
 */
public class User3 implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user;
	private String user_name;
	private String head_image;
	private String gender;
	private String registration_time;

	public String getUser() {
		return user;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHead_image() {
		return head_image;
	}

	public String getGender() {
		return gender;
	}

	public String getRegistration_time() {
		return registration_time;
	}

}
