/*
 * Callback contract whose searchListener method receives a single String, bName.
 */
package com.tellelin.sns.listeners;

public interface SearchBusinessListener {
	
	public void searchListener(String bName);

}
