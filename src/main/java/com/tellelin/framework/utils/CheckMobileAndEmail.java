/*
 * Regex checks that must match the whole string: one for a mobile number and one for an email
 * address.
 */
package com.tellelin.framework.utils;

import java.util.regex.Pattern;

public class CheckMobileAndEmail {

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNO(String mobile) {
		// The second digit must be 3 to 9: 13800000000 passes and 12800000000 fails.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static boolean checkEmail(String email) {
		// The domain needs at least one dot, so a@localhost fails.
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
