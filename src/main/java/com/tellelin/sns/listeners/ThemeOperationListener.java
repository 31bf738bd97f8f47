/*
 * Callback contract with two no-argument methods, onTakePhoto and onChoosePhoto.
 */
package com.tellelin.sns.listeners;

public interface ThemeOperationListener {
	public void onTakePhoto();
	public void onChoosePhoto();
}
