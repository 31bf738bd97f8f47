/*
 * Serializable holder of a user and a pass string, with no accessors.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * The merchant's back-office login, as dist_info answers it.
 */
public class BusinessWebInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user;
	private String pass;

}
