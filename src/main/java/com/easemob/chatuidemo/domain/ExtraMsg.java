/*
 * A plain holder for one stored notice, which ChatHistoryAdapter reads to show a channel's latest
 * entry. For SYSTEM notices the row shows msgbody, and for every other type it shows msgName.
 */
package com.easemob.chatuidemo.domain;

/**
 * One stored notice (ExtraMsgDao): msgid is the channel (an ExtraUser's user name), msgtime is in
 * epoch milliseconds.
 */
public class ExtraMsg {
	/** Stored by ordinal: new constants go at the end. */
	public enum EventType {
		/**
		 * Ordinals are 0 to 3 in this order: ACT, BID, GAME, SYSTEM.
		 */
		ACT, BID, GAME, SYSTEM
	}

	private String msgid;
	private String msgName;
	private String msgbody;
	private EventType eventtype;
	/**
	 * Turned into a Date for display by ChatHistoryAdapter.
	 */
	private long msgtime;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMsgName() {
		return msgName;
	}

	public void setMsgName(String msgName) {
		this.msgName = msgName;
	}

	public String getMsgbody() {
		return msgbody;
	}

	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}

	public EventType getEventtype() {
		return eventtype;
	}

	public void setEventtype(EventType eventtype) {
		this.eventtype = eventtype;
	}

	public long getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}
}
