/*
 * Keeps a member's user code, nick and head image in private fields that have no accessors here.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A chat group member's profile, as easemob_infos answers for the user codes it is sent.
 */
public class EasemobMember implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user;
	private String user_name;
	private String head_image;

}
