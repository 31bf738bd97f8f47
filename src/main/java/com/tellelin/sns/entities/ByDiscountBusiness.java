/*
 * Serializable class with only a serialVersionUID and no fields.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * A merchant with discounts. No request in the app returns it.
 */
public class ByDiscountBusiness implements Serializable {

	private static final long serialVersionUID = 1L;

}
