/*
 * Holds one party as parsed: every value is a string except join, an int. Only join and state have
 * setters, so after parsing only the joined count and the viewer's state change in place; the rest
 * is read-only.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A party (活动). state is seen from the viewer: "0" open, "1" joined, "2" full, "3" ended.
 * join is the number of people joined.
 */
public class Party implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String user;// 发起人
	private String head;// 发起人头像
	private String title;
	private String desc;
	private String img;
	private String srurl;// 活动详情页
	private String btime;
	private String etime;
	private String ltime;// 报名截止
	private String cost;// 元
	/**
	 * The one numeric field; the setter replaces it, so adding a person means passing getJoin() +
	 * 1.
	 */
	private int join;
	private String city;
	private String cityinfos;
	/**
	 * The state codes are strings, so they are compared with equals, not ==.
	 */
	private String state;

	public String getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public String getHead() {
		return head;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getSrurl() {
		return srurl;
	}

	public String getBtime() {
		return btime;
	}

	public String getEtime() {
		return etime;
	}

	public String getLtime() {
		return ltime;
	}

	public String getCost() {
		return cost;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public String getCity() {
		return city;
	}

	public String getCityinfos() {
		return cityinfos;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
