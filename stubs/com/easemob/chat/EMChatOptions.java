// Stand-in for the Easemob IM SDK 2.x chat options: notification switches and listeners that
// EMChatManager reads when a message reaches the logged-in account.
package com.easemob.chat;

public class EMChatOptions {
	/**
	 * Stored only; nothing here reads it, unlike the SDK.
	 */
	boolean acceptInvitationAlways = true;
	boolean notificationEnable = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	boolean useSpeaker = true;
	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener clickListener;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}
}
