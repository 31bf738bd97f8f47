// Stand-in for the Easemob IM SDK 2.x message: type, chat type, sender, receiver, time, body and
// string attributes (the app puts the sender's "nick", "gender" and "icon" on each message).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		/**
		 * Only text and voice; the SDK's enum also has IMAGE, LOCATION and others.
		 */
		TXT, VOICE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	String msgId;
	Type type;
	ChatType chatType = ChatType.Chat;
	String from;
	String to;
	long msgTime;
	MessageBody body;
	Map<String, String> attributes = new HashMap<String, String>();

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * The user name, or the group id for a group chat, the message goes to.
	 */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value != null ? value : defaultValue;
	}
}
