/*
 * Callback contract with one no-argument method, logout, for implementers to supply.
 */
package com.tellelin.sns.listeners;

public interface OnLogoutListener {

	public void logout();
}
