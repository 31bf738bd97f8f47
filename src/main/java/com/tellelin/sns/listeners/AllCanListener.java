/*
 * Callback contract with one no-argument method, toReturn, for implementers to supply.
 */
package com.tellelin.sns.listeners;

public interface AllCanListener {
	
	public void toReturn();

}
