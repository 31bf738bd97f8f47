// Stand-in for the Easemob IM SDK 2.x group manager. The "server" groups live in the in-process
// store beside EMChatManager's; each account keeps its own local list of the groups it has.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	/** group id to group, on the "server". */
	static Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	/** account to (group id to its local copy of the group). */
	private static Map<String, Map<String, EMGroup>> localGroups = new HashMap<String, Map<String, EMGroup>>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * What the chat server does when the app's server makes a group over its REST API: the group
	 * exists, with its name, for accounts to join.
	 */
	public static void createGroup(String groupId, String groupName) {
		groups.put(groupId, new EMGroup(groupId, groupName));
	}

	/**
	 * Joins the logged-in account to a group. Group ids come from the app's server, which made
	 * the group on the chat server, so an id not met before is taken as an existing group.
	 */
	public void joinGroup(String groupId) {
		// Never fails here, whereas the SDK's joinGroup throws EaseMobException when the server
		// refuses.
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup(groupId, null);
			groups.put(groupId, group);
		}
		String user = EMChatManager.getInstance().currentUser;
		if (!group.members.contains(user)) {
			group.members.add(user);
		}
		createOrUpdateLocalGroup(group);
	}

	/**
	 * The groups the logged-in account is a member of, as the server has them.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String user = EMChatManager.getInstance().currentUser;
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		List<EMGroup> joined = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(user)) {
				joined.add(group);
			}
		}
		return joined;
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		local().put(group.getGroupId(), group);
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(local().values());
	}

	public EMGroup getGroup(String groupId) {
		return local().get(groupId);
	}

	private static Map<String, EMGroup> local() {
		String user = EMChatManager.getInstance().currentUser;
		Map<String, EMGroup> map = localGroups.get(user);
		if (map == null) {
			map = new HashMap<String, EMGroup>();
			localGroups.put(user, map);
		}
		return map;
	}
}
