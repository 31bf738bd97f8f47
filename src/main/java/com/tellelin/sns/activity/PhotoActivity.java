/*
 * Lets the user compose a post either as text or as a voice clip recorded by holding a button,
 * then hands it on to PhotoNextActivity. onCreate reads "level" and "type_mimi" from the launching
 * intent and sets up the views for that mode. The right title button checks the input and calls
 * level(), which builds the next intent with extras chosen by level and then finishes this screen.
 * In voice mode, PressToSpeakListen drives the VoiceRecorder, whose messages update micImage
 * through micImageHandler, and stores a finished clip in recorderPath. The media view plays that
 * clip back through the one shared MediaPlayer.
 */
package com.tellelin.sns.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelin.framework.BaseActivity;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.adapter.VoicePlayClickListener;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.util.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  class PhotoActivity extends BaseActivity{

	/**
	 * Raw text of the post, forwarded as the "text" extra; voice posts blank it before forwarding.
	 */
	private String save = "";
	private EditText edit_tv;
	private TextView et_num;
 private Dynamic dynamic;
private Comment comment;
	private int level;
	/**
	 * The launching intent; level() reads the incoming "dynamic" and "comment" extras from it.
	 */
	private Intent i;	
	private AnimationDrawable voiceAnimation = null;
	/**
	 * Null means there is no usable clip. It is set only after a recording whose stopRecoding
	 * result is positive, and cleared after a too-fast tap, a failed start, a too-short clip or a
	 * failed stop.
	 */
	private String recorderPath;
	/**
	 * Copy of save with whitespace removed, forwarded as "save1"; only text mode fills it, so
	 * voice posts send the empty string.
	 */
	private String save1 = "";
	/**
	 * Created once with the activity, reused for every playback, and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private ImageView iv_voice;
	private RelativeLayout media;
	private ImageView player;
	private VoiceRecorder voiceRecorder;
	private View recordingContainer;
	private TextView recordingHint;
	private PowerManager.WakeLock wakeLock;
	private TextView tv_length;
	private int length;
	/**
	 * Time of the last accepted ACTION_UP, used to reject a new press that comes less than 2000 ms
	 * later.
	 */
	private long lastTouchTime = 0;
	/**
	 * Set when a press is rejected or fails to start recording, so that the matching ACTION_UP is
	 * ignored.
	 */
	private boolean isTapTooFast = false;
	private String type_mimi;
	private InputMethodManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_publish);
		init();
		i = getIntent();
		// A missing "level" extra counts as 0, the plain new-post case in level().
		level = i.getIntExtra("level", 0);
		type_mimi = i.getStringExtra("type_mimi");
		// Any type_mimi other than "text" or "voice" leaves the views as laid out, and the right
		// title button then does nothing.
		if("text".equals(type_mimi)){
			iv_voice.setVisibility(View.INVISIBLE);
			 edit_tv.setFocusable(true);
			edit_tv.requestFocus();
			edit_tv.setFocusableInTouchMode(true);
			 edit_tv.setVisibility(View.VISIBLE);
			
		}else if ("voice".equals(type_mimi)){
			hideKeyboard();
			iv_voice.setVisibility(View.VISIBLE);
			et_num.setVisibility(View.INVISIBLE);
			edit_tv.setText("按住话筒，开始录音吧！我都好久没听到你的声音了。");
		}
		
		aq.find(R.id.tv_title_left).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.tv_title_right).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("text".equals(type_mimi)){
					save  = edit_tv.getText().toString();
					// The length is taken before whitespace is stripped, so spaces and newlines
					// count toward the 300 limit: 295 letters plus 10 newlines gives 305 and is
					// refused.
					int textLength = save.length();
					if (save!= null) {

						// Removes every whitespace run; the result only goes to save1, while the
						// length check and the "text" extra use the raw save.
						Pattern p = Pattern.compile("\\s+|\r|\n");
						Matcher m = p.matcher(save);
						save1 = m.replaceAll("");
						if (textLength > 300) {
							showToast("亲，字数要在"+300+"字以内哟！！！");
						}else {
							level();
						}
					}
				}else if ("voice".equals(type_mimi)){
					if (recorderPath == null){
						showToast("说点什么呀!");
					}else {
						// A voice post sends no text; the clip path, length and type carry the
						// content.
						save = "";
						level();
					}
				
				}

			}
		});
		
		
	}
	/**
	 * Forwards the post to PhotoNextActivity and finishes. 0 sends only the post data; 1 also
	 * sends "dynamic"; any value above 1 sends "dynamic" and "comment"; -1 forwards the result.
	 * Other negative values start nothing. The branches cannot overlap, so at most one activity
	 * starts.
	 */
	public void level(){
		if (level == 0) {
			Intent i = new Intent();
			i.setClass(this, PhotoNextActivity.class);
			i.putExtra("level", level);
			i.putExtra("text", save);
			i.putExtra("save1", save1);
			i.putExtra("length", length + "");
			i.putExtra("msgtype",type_mimi);
			i.putExtra("record", recorderPath);
			startActivity(i);
			finish();
		}
		if (level == 1){
			// The local Intent i is declared on the next line, so this i is still the field, and
			// dynamic comes from the launching intent.
			dynamic = (Dynamic) i.getSerializableExtra("dynamic");
			Intent i = new Intent();
			i.setClass(this, PhotoNextActivity.class);
			i.putExtra("level", level);
			i.putExtra("text", save);
			i.putExtra("save1", save1);
			i.putExtra("length", length + "");
			i.putExtra("msgtype",type_mimi);
			i.putExtra("record", recorderPath);
			i.putExtra("dynamic", dynamic);
			startActivity(i);
			finish();
		}
		if (level > 1){
			// As above, these two reads use the launching intent held in the field.
			comment = (Comment) i.getSerializableExtra("comment");
			dynamic = (Dynamic) i.getSerializableExtra("dynamic");
			Intent i = new Intent();
			i.setClass(this, PhotoNextActivity.class);
			i.putExtra("level", level);
			i.putExtra("length", length + "");
			i.putExtra("text", save);
			i.putExtra("save1", save1);
			i.putExtra("msgtype",type_mimi);
			i.putExtra("record", recorderPath);
			i.putExtra("dynamic", dynamic);
			i.putExtra("comment", comment);
			startActivity(i);
			finish();
		}
		if (level == -1){
			Intent i = new Intent();
			i.setClass(this, PhotoNextActivity.class);
			// Hands this activity's pending result to PhotoNextActivity, so whoever started this
			// screen gets the result even though this screen finishes straight away.
			i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			i.putExtra("level", level);
			i.putExtra("length", length + "");
			i.putExtra("text", save);
			i.putExtra("save1", save1);
			i.putExtra("msgtype",type_mimi);
			i.putExtra("record", recorderPath);
			startActivity(i);
			finish();
		}
	
	}
	
	 private void hideKeyboard() {
	        // Hides the keyboard only when the window's soft input mode is not already hidden and
	        // some view has focus, because the call needs that view's window token.
	        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
	            if (getCurrentFocus() != null)			
	            	manager.hideSoftInputFromWindow(PhotoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	 
	 @Override
		protected void onPause() {
			super.onPause();
			// Leaving the screen releases the wake lock, stops any chat voice playback, and throws
			// away a recording still in progress.
			if (wakeLock.isHeld())	wakeLock.release();
			if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
				// 停止语音播放
               VoicePlayClickListener.currentPlayListener.stopPlayVoice();
           }
			// to call voiceRecorder.discardRecording() onPause
			if(voiceRecorder.isRecording()){
			    // After discarding, the playback view is shown again so the user returns to the
			    // previous clip view.
			    voiceRecorder.discardRecording();
			    recordingContainer.setVisibility(View.INVISIBLE);
			    edit_tv.setVisibility(View.INVISIBLE);
			    media.setVisibility(View.VISIBLE);
			}
		}
	 /**
	  * Frees the player, which also stops a clip still playing.
	  */
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			mediaPlayer.release();
		}
	 /**
	  * Must run before onCreate touches any view. It also fills micImage and micImages, which
	  * micImageHandler reads.
	  */
	 @SuppressLint("Wakelock")
		public void init(){
			edit_tv = (EditText) findViewById(R.id.edit_tv);
			et_num = (TextView) findViewById(R.id.et_num);
			iv_voice = (ImageView) findViewById(R.id.iv_voice);
			player = (ImageView) findViewById(R.id.player); 
			media = (RelativeLayout) findViewById(R.id.media);
			recordingContainer = findViewById(R.id.recording_container);
			micImage = (ImageView) findViewById(R.id.mic_image);
			recordingHint = (TextView) findViewById(R.id.recording_hint);
			edit_tv.setMovementMethod (ScrollingMovementMethod.getInstance());   
			tv_length = (TextView) findViewById(R.id.tv_length);
			// A dim-screen wake lock, acquired when recording starts so the screen stays on during
			// a long press.
			wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			 media.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// A tap with no recorded clip does nothing.
						if (recorderPath == null) {
							return;
						}
						File file = new File(recorderPath);
						try {
							if(!mediaPlayer.isPlaying()){
								media.setVisibility(View.VISIBLE);
								String dataSource = file.getAbsolutePath();
								// The player is reused, so reset() returns it to the idle state,
								// where setDataSource is allowed after an earlier play or stop.
								mediaPlayer.reset();
								mediaPlayer.setDataSource(dataSource);
								mediaPlayer.prepare();
								mediaPlayer.start();
								player.setImageResource(R.anim.easemob_voice_from_icon);
								voiceAnimation = (AnimationDrawable) player.getDrawable();
								voiceAnimation.start();
								// When the clip ends on its own, the animation stops and the
								// static icon comes back, matching a manual stop.
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										 voiceAnimation.stop();
										 player.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
									}
								});
							}else {
								// A tap during playback stops it. The next tap goes through
								// reset() again, so the stopped state is fine.
								mediaPlayer.stop();
								voiceAnimation.stop();
								 player.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			// The recorder posts to this handler, which swaps the microphone frame.
			voiceRecorder = new VoiceRecorder(micImageHandler);
			micImages = new Drawable[] {
					getResources().getDrawable(R.drawable.record_animate_01), getResources().getDrawable(R.drawable.record_animate_02),
					getResources().getDrawable(R.drawable.record_animate_03), getResources().getDrawable(R.drawable.record_animate_04),
					getResources().getDrawable(R.drawable.record_animate_05), getResources().getDrawable(R.drawable.record_animate_06),
					getResources().getDrawable(R.drawable.record_animate_07), getResources().getDrawable(R.drawable.record_animate_08),
					getResources().getDrawable(R.drawable.record_animate_09), getResources().getDrawable(R.drawable.record_animate_10),
					getResources().getDrawable(R.drawable.record_animate_11), getResources().getDrawable(R.drawable.record_animate_12),
					getResources().getDrawable(R.drawable.record_animate_13), getResources().getDrawable(R.drawable.record_animate_14)
					};
			iv_voice.setOnTouchListener(new PressToSpeakListen());
			
		
		}
	  /**
	   * Press-and-hold recording. ACTION_DOWN starts recording, and ACTION_UP stops it and keeps
	   * the clip if its length is positive. Returning true on an accepted ACTION_DOWN keeps the
	   * later events of the gesture, including ACTION_UP, coming to this listener.
	   */
	  class PressToSpeakListen implements OnTouchListener {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    if (!CommonUtils.isExitsSdcard()) {
	                        Toast.makeText(PhotoActivity.this, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
	                        return false;
	                    }
	                    v.setPressed(true);

	                    // Example: a release accepted at t=10000 ms and a new press at t=11500 ms
	                    // gives 1500 < 2000, so the press is refused and the clip is dropped.
	                    if (System.currentTimeMillis() - lastTouchTime < 2000) {
	            			v.setPressed(false);
	            			media.setVisibility(View.INVISIBLE);
	            			edit_tv.setVisibility(View.VISIBLE);
	            			recordingContainer.setVisibility(View.INVISIBLE);
	            			isTapTooFast = true;
	            			recorderPath = null;
	            			return true;
	            		}
	            		isTapTooFast = false;
						try {
							media.setVisibility(View.INVISIBLE);
							edit_tv.setVisibility(View.INVISIBLE);
							wakeLock.acquire();
							if(VoicePlayClickListener.isPlaying){
								VoicePlayClickListener.currentPlayListener.stopPlayVoice();
							}
						
							recordingContainer.setVisibility(View.VISIBLE);
							recordingHint.setBackgroundColor(Color.TRANSPARENT);
							// Starts recording to the recorder's own file; the path is only
							// fetched after a successful stop.
							voiceRecorder.startRecording(null, "", getApplicationContext());
	                    } catch (Exception e) {
	                    	// Marks the gesture as refused so its ACTION_UP skips stopRecoding,
	                    	// then undoes the state changed by the start attempt.
	                    	isTapTooFast = true;
	                        e.printStackTrace();
	                        v.setPressed(false);
							if(wakeLock.isHeld())	wakeLock.release();
							if(voiceRecorder.isRecording()){
								voiceRecorder.discardRecording();
								recordingContainer.setVisibility(View.INVISIBLE);
								edit_tv.setVisibility(View.INVISIBLE);
								media.setVisibility(View.VISIBLE);
							}
							showToast(R.string.recoding_fail);
							 recorderPath = null;
	                        return false;
	                    }

	                    return true;
	                case MotionEvent.ACTION_UP:
	                	// A refused or failed press must not stop a recorder that never started.
	                	if(isTapTooFast)
	                		return false;
	                	// Stamped on every accepted release, even when the clip turns out too
	                	// short, so the 2000 ms gap counts from any real attempt.
	                	lastTouchTime = System.currentTimeMillis();
	                	v.setPressed(false);
	                    	// stop recording
							try {
								 length = voiceRecorder.stopRecoding();
								 tv_length.setText(length+"''");
								 // A result of 0 or less counts as too short; the text area and
								 // hint come back and no path is kept.
								 if (length > 0) {
									 recorderPath = voiceRecorder.getVoiceFilePath();
									 edit_tv.setVisibility(View.INVISIBLE);
									 media.setVisibility(View.VISIBLE);
									 if(wakeLock.isHeld())	wakeLock.release();
								} else {
									edit_tv.setVisibility(View.VISIBLE);
									showToast("录音时间太短");
									recorderPath = null;
									if(wakeLock.isHeld())	wakeLock.release();
								}
								recordingContainer.setVisibility(View.INVISIBLE);
							} catch (Exception e) {
								// A failure while stopping leaves no clip, so sending in voice
								// mode stays blocked.
								recorderPath = null;
							}
	                    return true;
	                default:
	                    return false;
	            }
	        }
	    }
	 private ImageView micImage;
		private Drawable[] micImages;
		// shows the microphone level image reported by the recorder
		private Handler micImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is used directly as an index into the 14 frames, so it must be between
				// 0 and 13.
				micImage.setImageDrawable(micImages[msg.what]);
			}
		};
}
