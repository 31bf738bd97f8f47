/*
 * Pairs an album photo's id with its image address; GalleryAdapter shows head_image for each entry
 * of User.headlist.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A photo of a user's album. id is what info_head_delete takes.
 */
public class HeadImage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String head_image;

	public String getId() {
		return id;
	}

	public String getHead_image() {
		return head_image;
	}

}
