/*
 * Callback contract with two no-argument methods, onExit and onCancel, for implementers to supply.
 */
package com.tellelin.sns.listeners;

public interface OnExitListener {
	public void onExit();
	public void onCancel();
}
