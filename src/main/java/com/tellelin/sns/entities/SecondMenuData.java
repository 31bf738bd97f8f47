/*
 * Like OneMenuData, it declares only its serial version and carries no data.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A second-level merchant category. No request in the app returns it.
 */
public class SecondMenuData implements Serializable {

	private static final long serialVersionUID = 1L;

}
