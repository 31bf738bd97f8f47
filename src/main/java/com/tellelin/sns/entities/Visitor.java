/*
 * Keeps just the visitor's user code and head image; User.visitorlist holds these and is
 * serialized with them.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A visitor of a user's space.
 */
public class Visitor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user;
	private String head_image;

	public String getUser() {
		return user;
	}

	public String getHead_image() {
		return head_image;
	}

}
