/*
 * Declares an empty class with no fields or methods.
 */
package com.tellelin.sns.utils;

public class DialogUtils {
}
