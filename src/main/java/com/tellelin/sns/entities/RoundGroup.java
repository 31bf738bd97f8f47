/*
 * Keeps a group's id and name in private fields that have no accessors in this class.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A chat group nearby (zbgroup); cached with Java serialization.
 */
public class RoundGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupId;
	private String groupName;

}
