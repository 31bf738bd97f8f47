// Stand-in for the Easemob IM SDK 2.x public-group summary; the app's server sends it as {groupId, groupName}.
package com.easemob.chat;

import java.io.Serializable;

public class EMGroupInfo implements Serializable {
	private String groupId;
	private String groupName;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	/** The name, which is what the new-groups search box (an ArrayAdapter filter) matches. */
	@Override
	public String toString() {
		return groupName;
	}
}
