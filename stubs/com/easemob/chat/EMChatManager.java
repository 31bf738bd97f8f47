// Stand-in for the Easemob IM SDK 2.x chat manager (the chat server can't be had). One in-memory
// store per process stands for the server and every account's client: accounts, conversations
// with unread counts, and delivery, so that what one account sends is in the other account's
// conversation when that account logs in. A message reaching the logged-in account is notified
// the way EMChatOptions says and broadcast as new; one reaching a logged-out account is broadcast
// when it logs in.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** onError code of a send while no account is logged in. */
	public static final int NOT_LOGGED_IN = 201;
	/** onError code of a login whose password differs from the one the account was made with. */
	public static final int INVALID_PASSWORD = 202;

	private static EMChatManager instance = new EMChatManager();

	/** user name to password; the first login of a user name makes the account. */
	private static Map<String, String> accounts = new HashMap<String, String>();
	/** account to (peer user name or group id to conversation). */
	private static Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** account to the messages that reached it while it was logged out, announced at its next login. */
	private static Map<String, List<EMMessage>> offline = new HashMap<String, List<EMMessage>>();
	private static Map<String, EMMessage> messages = new HashMap<String, EMMessage>();

	Context context;
	String currentUser;
	private EMChatOptions options = new EMChatOptions();
	private List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Unlike the SDK, where an account must be registered before it can log in, a login with a
	 * user name not met before makes the account with that password.
	 */
	public void login(String username, String password, EMCallBack callback) {
		for (ConnectionListener listener : connectionListeners) {
			listener.onConnecting("login");
		}
		String known = accounts.get(username);
		if (known != null && !known.equals(password)) {
			callback.onError(INVALID_PASSWORD, "invalid user or password");
			return;
		}
		accounts.put(username, password);
		currentUser = username;
		for (ConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		callback.onSuccess();
		List<EMMessage> waiting = offline.remove(username);
		if (waiting != null) {
			for (EMMessage message : waiting) {
				announce(message);
			}
		}
	}

	public void logout() {
		currentUser = null;
	}

	/** The logged-in account, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/** Unread messages over all the logged-in account's conversations. */
	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * What the server does when the logged-in account logs in on another device: this client is
	 * logged out and its connection listeners hear "conflict".
	 */
	public static void loginOnAnotherDevice() {
		instance.currentUser = null;
		for (ConnectionListener listener : instance.connectionListeners) {
			listener.onDisConnected("conflict");
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	/**
	 * The logged-in account's conversation with a user or group, made empty on first use.
	 */
	public EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	/** The action of the broadcast that tells of each message reaching the logged-in account. */
	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + context.getPackageName();
	}

	/** A message by the "msgid" its broadcast carries. */
	public EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	public boolean deleteConversation(String username) {
		return conversationsOf(currentUser).remove(username) != null;
	}

	/**
	 * Sends from the logged-in account: the message goes into its own conversation and into the
	 * receiver's, or into every other member's for a group.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(NOT_LOGGED_IN, "not logged in");
			return;
		}
		// Delivery and onSuccess both happen before sendMessage returns and onProgress is never
		// called, whereas the SDK sends over the network and calls back later.
		deliver(currentUser, message);
		callback.onSuccess();
	}

	/**
	 * What the server does when another account sends: a test or a tool can call it to have a
	 * message arrive from {@code from}.
	 */
	public static void sendFrom(String from, EMMessage message) {
		instance.deliver(from, message);
	}

	private void deliver(String from, EMMessage message) {
		message.from = from;
		message.msgTime = System.currentTimeMillis();
		message.msgId = String.valueOf(messages.size() + 1);
		messages.put(message.msgId, message);
		if (EMChat.getInstance().debugMode) {
			Log.d("EMChatManager", from + " -> " + message.to);
		}
		conversationOf(from, message.to).messages.add(message);
		if (message.chatType == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.groups.get(message.to);
			for (String member : group.members) {
				if (!member.equals(from)) {
					receive(member, message.to, message);
				}
			}
		} else if (!EMContactManager.blacklistOf(message.to).contains(from)) {
			receive(message.to, from, message);
		}
	}

	private void receive(String owner, String peer, EMMessage message) {
		EMConversation conversation = conversationOf(owner, peer);
		conversation.messages.add(message);
		conversation.unreadMsgCount++;
		if (owner.equals(currentUser)) {
			notifyNewMessage(message);
			announce(message);
		} else {
			List<EMMessage> waiting = offline.get(owner);
			if (waiting == null) {
				waiting = new ArrayList<EMMessage>();
				offline.put(owner, waiting);
			}
			waiting.add(message);
		}
	}

	/** The new-message broadcast, with the message's "msgid" and "from". */
	private void announce(EMMessage message) {
		if (context != null) {
			context.sendBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.msgId)
					.putExtra("from", message.from).setPackage(context.getPackageName()));
		}
	}

	private void notifyNewMessage(EMMessage message) {
		if (!options.notificationEnable || context == null) {
			return;
		}
		int fromUsers = 0;
		int unread = 0;
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			fromUsers += conversation.unreadMsgCount > 0 ? 1 : 0;
			unread += conversation.unreadMsgCount;
		}
		OnMessageNotifyListener texts = options.notifyListener;
		String title = texts != null ? texts.onSetNotificationTitle(message) : message.from;
		String text = texts == null ? message.from : unread > 1 ? texts.onLatestMessageNotify(message, fromUsers, unread)
				: texts.onNewMessageNotify(message);
		int icon = texts != null ? texts.onSetSmallIcon(message) : 0;

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder builder = new Notification.Builder(context, "chat")
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(title)
				.setContentText(text).setAutoCancel(true)
				.setDefaults((options.noticeBySound ? Notification.DEFAULT_SOUND : 0) | (options.noticedByVibrate ? Notification.DEFAULT_VIBRATE : 0));
		if (options.clickListener != null) {
			Intent intent = options.clickListener.onNotificationClick(message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(0, builder.build());
	}

	private static Map<String, EMConversation> conversationsOf(String owner) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		return map;
	}

	private static EMConversation conversationOf(String owner, String peer) {
		Map<String, EMConversation> map = conversationsOf(owner);
		EMConversation conversation = map.get(peer);
		if (conversation == null) {
			conversation = new EMConversation();
			map.put(peer, conversation);
		}
		return conversation;
	}
}
