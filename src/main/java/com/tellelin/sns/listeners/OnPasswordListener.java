/*
 * Callback contract with three no-argument methods for implementers to supply.
 */
package com.tellelin.sns.listeners;

public interface OnPasswordListener {
	public void onEnterSecretListener();
	public void onPasswordListener();
	public void onUnlockListener();
}
