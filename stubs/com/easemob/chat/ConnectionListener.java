// Stand-in for the Easemob IM SDK 2.x connection listener; EMChatManager calls it on login and on a conflict.
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();

	void onConnecting(String progress);
}
