// Stand-in for the Easemob IM SDK 2.x voice recorder: records AMR through Android's MediaRecorder
// into a file and reports the microphone level (0..13) to the handler while it records.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	private Handler handler;
	private MediaRecorder recorder;
	private boolean recording;
	private long startTime;
	private File file;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Starts recording into a new .amr file named after the peer and the time; returns its path.
	 */
	public String startRecording(String appKey, String toChatUsername, Context context) throws IOException {
		File dir = context.getExternalFilesDir("voice");
		dir.mkdirs();
		file = new File(dir, toChatUsername + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
		recording = true;
		startTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					synchronized (VoiceRecorder.this) {
						if (!recording) {
							return;
						}
						handler.sendEmptyMessage(recorder.getMaxAmplitude() * 13 / 32767);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
		return file.getAbsolutePath();
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Stops and returns the length in whole seconds (0 for a clip under a second).
	 */
	public int stopRecoding() {
		stop();
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	public void discardRecording() {
		stop();
		file.delete();
	}

	public String getVoiceFilePath() {
		return file.getAbsolutePath();
	}

	private synchronized void stop() {
		recording = false;
		recorder.stop();
		recorder.release();
	}
}
