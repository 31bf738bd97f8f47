// Stand-in for the Easemob IM SDK 2.x contact manager: each account's blacklist, kept in the
// in-process store; EMChatManager delivers nothing from a user on the receiver's blacklist.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static EMContactManager instance = new EMContactManager();

	/** account to the user names it has blacklisted. */
	private static Map<String, List<String>> blacklists = new HashMap<String, List<String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getBlackListUsernames() {
		return new ArrayList<String>(blacklistOf(EMChatManager.getInstance().currentUser));
	}

	public void addUserToBlackList(String username) {
		List<String> blacklist = blacklistOf(EMChatManager.getInstance().currentUser);
		if (!blacklist.contains(username)) {
			blacklist.add(username);
		}
	}

	public void deleteUserFromBlackList(String username) {
		blacklistOf(EMChatManager.getInstance().currentUser).remove(username);
	}

	static List<String> blacklistOf(String owner) {
		List<String> blacklist = blacklists.get(owner);
		if (blacklist == null) {
			blacklist = new ArrayList<String>();
			blacklists.put(owner, blacklist);
		}
		return blacklist;
	}
}
