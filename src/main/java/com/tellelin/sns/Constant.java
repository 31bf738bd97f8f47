/*
 * Holds two fixed list-item identifiers and the mutable static strings category, iLatitude and
 * iLongitude, each starting empty.
 */
package com.tellelin.sns;

/**
 * 常量
 */
public class Constant {
	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	
	public static String category = "";
	public static String iLatitude = "";
	public static String iLongitude = "";
}
