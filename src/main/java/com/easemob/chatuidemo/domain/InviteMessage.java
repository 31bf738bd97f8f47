/*
 * A plain holder for one friend-request row, whose fields map one-to-one onto the columns of
 * InviteMessgeDao. The stored status is the ordinal of InviteMesageStatus, and the time, saved as
 * text, is the key used to update or delete a single row.
 */
package com.easemob.chatuidemo.domain;

/**
 * A friend request or its answer, from a push (MyReceiver), stored by InviteMessgeDao.
 */
public class InviteMessage {
	private String from;
	/**
	 * deleteMessage matches rows on this field.
	 */
	private String usercode;
	private String gender;
	private String icon;
	private String type;
	private String reason;
	private InviteMesageStatus status;
	/**
	 * Also the key for updating or deleting a single row, stored as its decimal text.
	 */
	private long time;

	/**
	 * InviteMessgeDao stores the ordinal, so the order of these constants must not change; new
	 * ones go at the end.
	 */
	public enum InviteMesageStatus {
		/** 对方邀请我加好友 */
		BEINVITEED,
		/** 对方同意了我的请求 */
		BEAGREED,
		/** 对方拒绝了我的请求 */
		BEREFUSED,
		/** 我同意了对方的请求 */
		AGREED,
		/** 我拒绝了对方的请求 */
		REFUSED
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
