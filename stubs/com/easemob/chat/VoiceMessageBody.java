// Stand-in for the Easemob IM SDK 2.x voice message body: the recorded file and its length in seconds.
// Sender and receiver share one process, so the receiver plays the sender's file.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private String localUrl;
	private int length;

	public VoiceMessageBody(File voiceFile, int length) {
		localUrl = voiceFile.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}
}
