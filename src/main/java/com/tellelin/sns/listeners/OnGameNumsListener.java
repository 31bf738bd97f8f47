/*
 * Callback contract whose GameNumsListener method receives a single int.
 */
package com.tellelin.sns.listeners;

public interface OnGameNumsListener {

	public void GameNumsListener(int i);
}
