/*
 * Pairs a background's id with its image address, both read-only strings once parsed.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A preset space background.
 */
public class Theme implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String image;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

}
