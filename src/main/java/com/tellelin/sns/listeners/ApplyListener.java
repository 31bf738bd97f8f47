/*
 * Callback contract whose onSubmit receives an amount given as a String.
 */
package com.tellelin.sns.listeners;

public interface ApplyListener {
	
	public void onSubmit(String amount);

}
