/*
 * Holds one wall entry as parsed from the server's JSON; AppTest.post fills it with
 * JsonUtils.parse2Obj from an answer's data string, and ChatJobsTest passes it between screens as
 * an Intent extra, which needs Serializable. Every value is a string, and only the two counters
 * have setters, so everything else stays as parsed.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A post of the wall, a topic (cityinfos then holds its title) or a downloadable ad
 * (type "2": name, url and size of the apk). praise and comment are counts sent as text.
 */
public class Dynamic implements Serializable {

	/**
	 * A fixed serial version keeps the stream identity from being computed from the class shape,
	 * so adding a field does not by itself break reading an instance written earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String user;
	private String user_name;
	private String gender;
	private String head_image;
	private String type;
	private String text;
	private String image1;
	private String amr;// 语音地址, ""为无语音
	private String seconds;
	private String truetime;
	private String cityinfos;
	/**
	 * A count as text: a caller parses it, changes it and writes it back through setPraise, and
	 * does the same for comment.
	 */
	private String praise;
	private String comment;// 评论数
	private String name;
	private String url;
	private String size;

	public String getId() {
		return id;
	}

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

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getImage1() {
		return image1;
	}

	public String getAmr() {
		return amr;
	}

	public String getSeconds() {
		return seconds;
	}

	public String getTruetime() {
		return truetime;
	}

	public String getCityinfos() {
		return cityinfos;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getSize() {
		return size;
	}

}
