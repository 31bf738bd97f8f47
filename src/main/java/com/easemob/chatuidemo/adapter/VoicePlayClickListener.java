/*
 * Plays a voice message's local file through MediaPlayer and animates the message's icon while it
 * plays. The two statics, isPlaying and currentPlayListener, are shared by every listener.
 * ChatActivity reads them to stop playback when recording starts or the screen pauses. onClick
 * stops any playing voice first, then starts this one unless it was the one already playing.
 * stopPlayVoice is the single place that resets the icon, releases the player and clears the
 * shared state, whether playback ends by a tap, by completion or from outside.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

/**
 * Plays a voice message when its icon is tapped, animating the icon while it plays. Only one
 * voice plays at a time: currentPlayListener is the one playing, and tapping it again stops it.
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * Set to true only after playback has started, and back to false by stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private ImageView voiceIconView;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable voiceAnimation;

	public VoicePlayClickListener(EMMessage message, ImageView v) {
		this.message = message;
		this.voiceIconView = v;
	}

	public void stopPlayVoice() {
		voiceAnimation.stop();
		voiceIconView.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		currentPlayListener = null;
	}

	public void playVoice(String filePath) {
		// A new player is created for each play; stopPlayVoice releases it.
		mediaPlayer = new MediaPlayer();
		// the speaker setting (SetActivity) chooses the loudspeaker or the earpiece
		boolean speaker = EMChatManager.getInstance().getChatOptions().getUseSpeaker();
		AudioManager audioManager = (AudioManager) voiceIconView.getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(speaker);
		// In-call mode together with the voice-call stream sends the sound to the earpiece; normal
		// mode with the music stream uses the loudspeaker.
		audioManager.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
		mediaPlayer.setAudioStreamType(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare is synchronous, so start may run straight after it.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Finishing on its own goes through the same reset as a manual stop.
					stopPlayVoice();
				}
			});
			mediaPlayer.start();
			// The icon's image becomes an animation resource, so getDrawable returns the
			// AnimationDrawable that is started below.
			voiceIconView.setImageResource(R.anim.easemob_voice_from_icon);
			voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
			voiceAnimation.start();
			isPlaying = true;
			currentPlayListener = this;
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// The comparison is made before stopping, because stopPlayVoice sets
			// currentPlayListener to null.
			boolean same = currentPlayListener.message == message;
			currentPlayListener.stopPlayVoice();
			// a second tap on the playing voice only stops it
			if (same)
				return;
		}
		// Playback uses the message's local file path.
		playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
	}
}
