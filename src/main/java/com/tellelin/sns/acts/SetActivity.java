/*
 * Settings screen with on/off switches for no-image mode, speaker, notification sound, vibration
 * and a secret-key lock, plus entries for the blacklist and logout. Every switch reads its stored
 * value through SharedPreferencesUtils when the screen is created and draws the on or off image to
 * match. A tap on one of the four plain switches flips an in-memory flag, writes it back and
 * redraws. The speaker, sound and vibration switches also push the change into the chat SDK
 * options. The secret-key switch changes only after a SecretKeyDialog callback reports success,
 * and logout clears share accounts, stored preferences and push before going to the login screen.
 */
package com.tellelin.sns.acts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.listeners.OnLogoutListener;
import com.tellelin.sns.listeners.OnPasswordListener;
import com.tellelin.sns.ui.DialogLogout;
import com.tellelin.sns.ui.SecretKeyDialog;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.activity.BlacklistActivity;

/**
 * 
 * @ClassName: SetActivity
 * @Description:设置
 * 
 */
public class SetActivity extends BaseActivity {

	private AudioManager audiomanage;
	private ImageView ivNoImage;
	private ImageView ivVibration;
	private ImageView ivSound;
	private ImageView ivSpeaker;
	private ImageView secretKeyBtn;
	private ImageView ivBlacklistBtn;
	private RelativeLayout rl_blacklist;

	
	/**
	 * Mirrors the stored secret-key flag. It decides which dialog mode a tap opens and is changed
	 * only from the dialog callbacks, after success.
	 */
	private boolean secretKey_state;

	private boolean offOrOn = false;
	/**
	 * Shared by the speaker, sound and vibration switches. Each init method fetches it again, so
	 * after onCreate all three listeners change the instance fetched last and push the whole
	 * object back, carrying the other two settings along with it.
	 */
	private EMChatOptions chatOptions;
	private boolean isEnableSound;
	private boolean isEnableVibration;
	private boolean isEnableSpeaker;
	private boolean isNoImageModeOpen;

	/**
	 * Field, stored value and image are updated together on each tap, so what is read here at
	 * startup matches what the switch last drew.
	 */
	private void initNoImageMode(){
		isNoImageModeOpen = SharedPreferencesUtils.readNoImageMode(this);
		ivNoImage = (ImageView)findViewById(R.id.img_noImage);
		if(isNoImageModeOpen)
			ivNoImage.setImageResource(R.drawable.on_btn);
		else
			ivNoImage.setImageResource(R.drawable.off_btn);
		
		ivNoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isNoImageModeOpen){
					SharedPreferencesUtils.keepNoImageMode(SetActivity.this, false);
					ivNoImage.setImageResource(R.drawable.off_btn);
					isNoImageModeOpen = false;
				}else{
					SharedPreferencesUtils.keepNoImageMode(SetActivity.this, true);
					ivNoImage.setImageResource(R.drawable.on_btn);
					isNoImageModeOpen = true;
				}
				
			}
		});
	}

	/**
	 * Same toggle pattern as no-image mode, but a tap also copies the new value into the chat
	 * options with setUseSpeaker and hands the options back to the chat manager.
	 */
	private void initEnableSpeaker() {
		chatOptions = EMChatManager.getInstance().getChatOptions();
		isEnableSpeaker = SharedPreferencesUtils.readSpeakerEnable(this);
		ivSpeaker =(ImageView)findViewById(R.id.img_ringerVolume1);
		if(isEnableSpeaker){
			ivSpeaker.setImageResource(R.drawable.on_btn);
		}else{
			ivSpeaker.setImageResource(R.drawable.off_btn);
		}
		ivSpeaker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isEnableSpeaker){
					SharedPreferencesUtils.keepSpeakerEnable(SetActivity.this, false);
					ivSpeaker.setImageResource(R.drawable.off_btn);
					isEnableSpeaker = false;
					// The flag is flipped before this call so the options receive the new value,
					// not the old one.
					chatOptions.setUseSpeaker(isEnableSpeaker);
					EMChatManager.getInstance().setChatOptions(chatOptions);
				}else{
					SharedPreferencesUtils.keepSpeakerEnable(SetActivity.this, true);
					ivSpeaker.setImageResource(R.drawable.on_btn);
					isEnableSpeaker = true;
					chatOptions.setUseSpeaker(isEnableSpeaker);
					EMChatManager.getInstance().setChatOptions(chatOptions);
				}
			}
		});
	}
	
	/**
	 * Same pattern for notification sound, applied through setNoticeBySound.
	 */
	private void initEnableSound() {
		chatOptions = EMChatManager.getInstance().getChatOptions();
		isEnableSound = SharedPreferencesUtils.readSoundEnable(this);
		ivSound =(ImageView)findViewById(R.id.img_ringerVolume2);
		if(isEnableSound){
			ivSound.setImageResource(R.drawable.on_btn);
		}else{
			ivSound.setImageResource(R.drawable.off_btn);
		}
		ivSound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isEnableSound){
					SharedPreferencesUtils.keepSoundEnable(SetActivity.this, false);
					ivSound.setImageResource(R.drawable.off_btn);
					isEnableSound = false;
					chatOptions.setNoticeBySound(isEnableSound);
					EMChatManager.getInstance().setChatOptions(chatOptions);
				}else{
					SharedPreferencesUtils.keepSoundEnable(SetActivity.this, true);
					ivSound.setImageResource(R.drawable.on_btn);
					isEnableSound = true;
					chatOptions.setNoticeBySound(isEnableSound);	
					EMChatManager.getInstance().setChatOptions(chatOptions);
				}
			}
		});
	}

	/**
	 * Same pattern for vibration, applied through setNoticedByVibrate.
	 */
	private void initEnableVibration() {
		chatOptions = EMChatManager.getInstance().getChatOptions();
		isEnableVibration = SharedPreferencesUtils.readVibrationEnable(this);
		ivVibration =(ImageView)findViewById(R.id.img_ringerVolume3);
		if(isEnableVibration){
			ivVibration.setImageResource(R.drawable.on_btn);
		}else{
			ivVibration.setImageResource(R.drawable.off_btn);
		}
		ivVibration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isEnableVibration){
					SharedPreferencesUtils.keepVibrationEnable(SetActivity.this, false);
					ivVibration.setImageResource(R.drawable.off_btn);
					isEnableVibration = false;
					chatOptions.setNoticedByVibrate(isEnableVibration);
					EMChatManager.getInstance().setChatOptions(chatOptions);
				}else{
					SharedPreferencesUtils.keepVibrationEnable(SetActivity.this, true);
					ivVibration.setImageResource(R.drawable.on_btn);
					isEnableVibration = true;
					chatOptions.setNoticedByVibrate(isEnableVibration);
					EMChatManager.getInstance().setChatOptions(chatOptions);
				}
			}
		});
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		
		// These must run after setContentView, because each one looks up its ImageView by id.
		initNoImageMode();
		initEnableSpeaker();
		initEnableSound();
		initEnableVibration();

		// Only the secret-key state is read here. Its image is drawn further down, once the view
		// is found.
		secretKey_state = SharedPreferencesUtils.readSecretPwd(aq.getContext());
		secretKeyBtn = (ImageView) findViewById(R.id.img_secretKey);
		ivBlacklistBtn = (ImageView) findViewById(R.id.img_blacklist);
		rl_blacklist = (RelativeLayout) findViewById(R.id.rl_blacklist);

		aq.find(R.id.titlebar_left_btn).visible().image(R.drawable.back)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		aq.find(R.id.titlebar_title).visible().text("设置");

		audiomanage = (AudioManager) aq.getContext().getSystemService(
				Context.AUDIO_SERVICE);

		int rm = audiomanage.getRingerMode();
		audiomanage.setRingerMode(rm);


		
		if (!secretKey_state) {
			secretKeyBtn.setImageResource(R.drawable.off_btn);
		} else {
			secretKeyBtn.setImageResource(R.drawable.on_btn);
		}
		// Logout is confirmed through DialogLogout; the teardown itself runs in
		// logoutListener.logout.
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogLogout(SetActivity.this, R.style.Translucent_NoTitle,
				new logoutListener()).show();

			}
		});

		secretKeyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the lock is off, the dialog opens in mode 1 and only onPasswordListener
				// acts. It stores true, shows the on image and sets result code 60 with an empty
				// intent for the caller.
				if (!secretKey_state) {
					Dialog secretDialog = new SecretKeyDialog(
							aq.getContext(), R.style.Translucent_NoTitle,
							new OnPasswordListener() {

								@Override
								public void onPasswordListener() {
									SharedPreferencesUtils.keepSecretPwd(
											aq.getContext(), true);
									secretKeyBtn
											.setImageResource(R.drawable.on_btn);
									Intent intent = new Intent();
									setResult(60, intent);
									secretKey_state = true;
								}

								@Override
								public void onUnlockListener() {
								}

								@Override
								public void onEnterSecretListener() {
								}
							}, 1);
					secretDialog.show();
				} else {
					// When the lock is on, mode 2 is used and only onUnlockListener acts, storing
					// false and showing the off image. Unlike turning it on, this path sets no
					// result code.
					Dialog shutdownSecret = new SecretKeyDialog(
							aq.getContext(), R.style.Translucent_NoTitle,
							new OnPasswordListener() {

								@Override
								public void onPasswordListener() {
								}

								@Override
								public void onUnlockListener() {
									Log.i("framwork", "***********************************");
									SharedPreferencesUtils.keepSecretPwd(
											aq.getContext(), false);
									secretKeyBtn
											.setImageResource(R.drawable.off_btn);
									secretKey_state = false;
								}

								@Override
								public void onEnterSecretListener() {
								}
							}, 2);
					shutdownSecret.show();
				}
			}
		});
		rl_blacklist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(BlacklistActivity.class);
			}
		});

	}

	
	/**
	 * Whatever activity returns here, this screen's own result becomes 20, replacing a 60 set
	 * earlier by enabling the secret key.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		this.setResult(20);
		
	}
	
	/**
	 * Runs when the logout dialog confirms. ShareSDK is initialized before the three platforms are
	 * fetched, and stopped only after all three accounts are removed.
	 */
	class logoutListener implements OnLogoutListener {

		@Override
		public void logout() {
			ShareSDK.initSDK(SetActivity.this);
			Platform sinaWeibo = ShareSDK.getPlatform(aq.getContext(),
					SinaWeibo.NAME);
			Platform weChat = ShareSDK.getPlatform(aq.getContext(), Wechat.NAME);
			Platform qq = ShareSDK.getPlatform(aq.getContext(), QQ.NAME);

			sinaWeibo.removeAccount();
			weChat.removeAccount();
			qq.removeAccount();
			ShareSDK.stopSDK(SetActivity.this);

			// Clears every stored preference, including the switch states above. The next reads
			// then get whatever defaults SharedPreferencesUtils returns.
			SharedPreferencesUtils.clear(SetActivity.this);
			Global.getInstance().logout();
			JPushInterface.stopPush(getApplicationContext());// 停止Jpush 推送 
			// Opens login, then finishes both this screen and the main activity so back navigation
			// cannot reach them. MainActivity.getInstance() must be non-null at this point.
			Intent i = new Intent(SetActivity.this, LoginActivity.class);
			startActivityForResult(i, 1);
			finish();
			MainActivity.getInstance().finish();

		}
	}

}
