// Stand-in for the Easemob IM SDK 2.x contact base class (user name and nick); equal by user name,
// so one peer met in several lists is one entry.
package com.easemob.chat;

public class EMContact {
	protected String username;
	protected String nick;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EMContact && username != null && username.equals(((EMContact) o).username);
	}

	@Override
	public int hashCode() {
		return username == null ? 0 : username.hashCode();
	}
}
