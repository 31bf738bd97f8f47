/*
 * Holds one home banner ad as strings: picture, page URL, the merchant's chat group id, name and
 * image. It has getters only and is Serializable, so it can travel in intent extras.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A home banner ad: its picture, its page, and the merchant's chat group, name and share image.
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = 1L;
	private String img;
	private String url;
	private String groupid;
	private String distname;
	private String distimg;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getDistname() {
		return distname;
	}

	public String getDistimg() {
		return distimg;
	}

}
