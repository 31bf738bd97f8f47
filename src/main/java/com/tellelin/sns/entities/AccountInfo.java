/*
 * Holds one account-history record as three strings (content, money and time) that have getters
 * but no setters.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A record of the user's account history.
 */
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String money;
	private String time;

	public String getContent() {
		return content;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

}
