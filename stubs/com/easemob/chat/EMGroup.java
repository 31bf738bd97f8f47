// Stand-in for the Easemob IM SDK 2.x group: a contact whose user name is the group id, with its members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup extends EMContact {
	String groupName;
	List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName) {
		username = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return username;
	}

	public String getGroupName() {
		return groupName;
	}
}
