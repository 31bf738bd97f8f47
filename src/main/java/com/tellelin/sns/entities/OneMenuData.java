/*
 * Declares only its serial version, so an instance carries no data.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A top-level merchant category. No request in the app returns it.
 */
public class OneMenuData implements Serializable {

	private static final long serialVersionUID = 1L;

}
