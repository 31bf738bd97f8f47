// Stand-in for the Easemob IM SDK 2.x entry point com.easemob.chat.EMChat: keeps the application context
// the in-process chat store (EMChatManager) posts its notifications with.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static EMChat instance = new EMChat();

	boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Only keeps the context, unlike the SDK's full init.
	 */
	public void init(Context context) {
		EMChatManager.getInstance().context = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
