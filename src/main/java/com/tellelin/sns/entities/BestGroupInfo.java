/*
 * Serializable holder of a chat group's id and name, with no accessors.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A recommended chat group (reggroup); cached with Java serialization.
 */
public class BestGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupId;
	private String groupName;

}
