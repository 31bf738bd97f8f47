/*
 * Callback contract whose GameListListener method receives a single int.
 */
package com.tellelin.sns.listeners;

public interface OnGameListListener {

	public void GameListListener(int i);
}
