/*
 * Holds the few profile fields a nearby list row needs, all read-only strings once parsed; user is
 * the person's code and is a separate value from id.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A person in the nearby list. id is the paging cursor sent back as lmt.
 */
public class User2 implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String user;
	private String user_name;
	private String head_image;
	private String gender;
	private String age;

	public String getId() {
		return id;
	}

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

	public String getAge() {
		return age;
	}

}
