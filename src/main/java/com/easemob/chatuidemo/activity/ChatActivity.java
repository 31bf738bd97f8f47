/*
 * Runs one chat screen, either one-to-one or group, chosen by the "chatType" extra. onCreate works
 * out the target id, then opens its conversation and clears the unread count. It also wires the
 * send button and the hold-to-talk button. Both paths build an EMMessage and pass it to
 * sendMessage, which addresses it and hands it to the chat manager. Its callbacks come back to the
 * UI thread to refresh the list. MessageAdapter reads the conversation's live message list on
 * every call, so a refresh only has to notify the adapter. The wake lock, the VoiceRecorder and
 * the static VoicePlayClickListener state are shared between the touch listener and onPause, which
 * undoes any recording or playback that is still running.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.ui.UserImageView;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.MEMMessage;
import com.tellelin.ttqjh.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.chatuidemo.adapter.VoicePlayClickListener;
import com.easemob.util.DateUtils;
import com.easemob.util.VoiceRecorder;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面
 * 
 * Single chat: "userId" and "nick" ("chatType" 1 or absent). Group chat: "chatType" 2,
 * "groupId", "groupname" and "isingroup"; a group not yet joined is joined on open.
 */
public class ChatActivity extends BaseActivity {
	/**
	 * These match the "chatType" extra; any value other than 1 is handled as a group chat by
	 * onCreate.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private int chatType;
	// the peer's user name, or the group id in a group chat
	private String toChatUsername;
	/**
	 * Opened once in onCreate; the adapter and onResume both use this same object.
	 */
	private EMConversation conversation;
	private ListView listView;
	private MessageAdapter adapter;
	private EditText mEditTextContent;
	private View recordingContainer;
	private ImageView micImage;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Fourteen frames, so any msg.what passed to micImageHandler must be from 0 to 13.
	 */
	private static final int[] micImages = { R.drawable.record_animate_01, R.drawable.record_animate_02,
			R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05,
			R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08,
			R.drawable.record_animate_09, R.drawable.record_animate_10, R.drawable.record_animate_11,
			R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14 };

	// shows the microphone level reported by the recorder
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The recorder posts messages to this handler, whose what field picks the frame
			// directly.
			micImage.setImageResource(micImages[msg.what]);
		}
	};

	/**
	 * The lint suppression covers the wake lock created below, which is acquired and released
	 * manually rather than tied to the lifecycle.
	 */
	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_chat);

		// A missing extra falls back to CHATTYPE_SINGLE, so callers that pass only "userId" and
		// "nick" get a one-to-one chat.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			aq.id(R.id.name).text(getIntent().getStringExtra("nick"));
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			aq.id(R.id.name).text(getIntent().getStringExtra("groupname"));
			// A missing "isingroup" counts as false, so the group is joined before its
			// conversation is opened.
			if (!getIntent().getBooleanExtra("isingroup", false)) {
				EMGroupManager.getInstance().joinGroup(toChatUsername);
			}
		}

		// The group id is the conversation key for groups, just as the peer's user name is for
		// single chats.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// 把此会话的未读数置为0
		conversation.resetUnsetMsgCount();

		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// Jumps to the last row, the newest message, so the chat opens at its end.
		listView.setSelection(adapter.getCount() - 1);

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		aq.id(R.id.btn_send).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditTextContent.getText().toString();
				// Whitespace-only input is ignored: for example, "   " trims to length 0 and
				// nothing is sent.
				if (content.trim().length() > 0) {
					EMMessage message = MEMMessage.createSendMessage(EMMessage.Type.TXT);
					message.addBody(new TextMessageBody(content));
					sendMessage(message);
					// The field is cleared as soon as the message is handed off, before the send
					// result is known.
					mEditTextContent.setText("");
				}
			}
		});

		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		voiceRecorder = new VoiceRecorder(micImageHandler);
		// A screen-dim wake lock keeps the device awake while the talk button is held; every path
		// that stops recording releases it.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "chat");
		findViewById(R.id.btn_press_to_speak).setOnTouchListener(new PressToSpeakListen());
	}

	/**
	 * Group messages go to the group id; the sender's own conversation gets the message from
	 * the chat manager.
	 */
	private void sendMessage(EMMessage message) {
		// Messages default to single chat, so only group chats need their type set before sending.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		// The receipt is the peer's user name or the group id, both held in toChatUsername.
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callback is not guaranteed to arrive on the UI thread, so view updates are
				// posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast(R.string.send_fail);
						// The list is refreshed even on failure, so the message that failed still
						// shows in the conversation.
						refresh();
					}
				});
			}
		});
	}

	/**
	 * Notifying is enough because the adapter re-reads conversation.getAllMessages() on every
	 * call.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// messages that arrived while away are read now
		conversation.resetUnsetMsgCount();
		// Refreshing here shows any messages that arrived while the screen was paused.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here covers a pause in the middle of hold-to-talk, when the ACTION_UP that
		// would release the lock never arrives.
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		// A recording cut short by leaving the screen is discarded rather than sent.
		if (voiceRecorder.isRecording()) {
			voiceRecorder.discardRecording();
			recordingContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 按住说话: recording runs while the button is held; releasing sends the voice message.
	 */
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN and ACTION_UP act; every other action, such as a move, returns
			// false.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				try {
					// The wake lock is taken first so the screen stays on for the whole recording.
					wakeLock.acquire();
					// Any voice that is playing is stopped so that playback and recording never
					// run at the same time.
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					voiceRecorder.startRecording(null, toChatUsername, getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder.isRecording())
						voiceRecorder.discardRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
					showToast(R.string.recoding_fail);
					return false;
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				try {
					// The returned length decides the outcome: above 0 sends a voice message with
					// the recorded file and that length, while 0 or less only shows the "too
					// short" toast.
					int length = voiceRecorder.stopRecoding();
					if (length > 0) {
						EMMessage message = MEMMessage.createSendMessage(EMMessage.Type.VOICE);
						message.addBody(new VoiceMessageBody(new File(voiceRecorder.getVoiceFilePath()), length));
						sendMessage(message);
					} else {
						showToast("录音时间太短");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.send_fail);
				}
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * The conversation's messages, oldest first: text or voice, sent or received.
	 */
	private class MessageAdapter extends BaseAdapter {

		/**
		 * No copy is kept, so every adapter call sees the conversation's current messages.
		 */
		private List<EMMessage> messages() {
			return conversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return messages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Four view types keep recycled rows matched to their layouts, so convertView in
			// getView always has the same type as the row.
			return 4;
		}

		/** 0 sent text, 1 received text, 2 sent voice, 3 received voice */
		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			// A message counts as received when its sender is not the logged-in user.
			boolean received = !Global.getUserInstance().getUser().equals(message.getFrom());
			// For example, a voice message from someone else gives 2 + 1 = 3, the received-voice
			// layout, and a text message you sent gives 0 + 0 = 0.
			return (message.getType() == EMMessage.Type.VOICE ? 2 : 0) + (received ? 1 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			int type = getItemViewType(position);
			// A view is inflated only when there is none to reuse; its layout is picked by
			// indexing the row type into the array below.
			if (convertView == null) {
				int[] layouts = { R.layout.easemob_row_sent_message, R.layout.easemob_row_received_message,
						R.layout.easemob_row_sent_voice, R.layout.easemob_row_received_voice };
				convertView = LayoutInflater.from(ChatActivity.this).inflate(layouts[type], null);
			}
			((TextView) convertView.findViewById(R.id.timestamp)).setText(DateUtils
					.getTimestampString(new Date(message.getMsgTime())));
			// the sender's avatar travels with the message as the "icon" attribute
			((UserImageView) convertView.findViewById(R.id.iv_userhead)).setImageUrl(message
					.getStringAttribute("icon", ""));
			// Types 0 and 1 are text rows, whose body is a TextMessageBody; types 2 and 3 are
			// voice rows.
			if (type < 2) {
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(((TextMessageBody) message
						.getBody()).getMessage());
			} else {
				VoiceMessageBody body = (VoiceMessageBody) message.getBody();
				((TextView) convertView.findViewById(R.id.tv_length)).setText(body.getLength() + "\"");
				ImageView voiceView = (ImageView) convertView.findViewById(R.id.iv_voice);
				voiceView.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
				// A fresh listener is attached on every bind, so a recycled row always plays its
				// current message.
				voiceView.setOnClickListener(new VoicePlayClickListener(message, voiceView));
			}
			return convertView;
		}
	}
}
