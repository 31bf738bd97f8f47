package com.easemob.chatuidemo.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

/**
 * Plays a voice message when its icon is tapped, animating the icon while it plays. Only one
 * voice plays at a time: currentPlayListener is the one playing, and tapping it again stops it.
 */
public class VoicePlayClickListener implements View.OnClickListener {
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
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			mediaPlayer.start();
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
			boolean same = currentPlayListener.message == message;
			currentPlayListener.stopPlayVoice();
			// a second tap on the playing voice only stops it
			if (same)
				return;
		}
		playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
	}
}
