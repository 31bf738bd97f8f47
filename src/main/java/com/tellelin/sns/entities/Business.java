/*
 * Serializable class with only a serialVersionUID and no fields.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A merchant of the merchant list. No request in the app returns it.
 */
public class Business implements Serializable {

	private static final long serialVersionUID = 1L;

}
