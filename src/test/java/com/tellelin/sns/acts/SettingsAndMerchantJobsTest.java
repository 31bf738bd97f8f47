/*
 * Drives the Mine tab, settings, blacklist, logout, merchant centre and location reporting under
 * Robolectric. Each test starts from a freshly made account and clicks through real views. The
 * helpers chain: mine opens MainActivity on the fourth tab, settings and merchantCentre click into
 * the next screen, and approvedMerchant fills and sends the application before reopening the
 * centre. State lives in EMChatManager, SharedPreferencesUtils, LocationUtils and Global, so each
 * assertion reads it only after the actions that set it. server.merchantReviewMs must be set
 * before the centre is opened, because the state the centre shows follows it.
 */
package com.tellelin.sns.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.androidquery.AQuery;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.chatuidemo.activity.BlacklistActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.tellelin.framework.MAQuery;
import com.tellelin.framework.MAjaxCallback;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.LocationUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.ui.Aphoto;
import com.tellelin.sns.ui.ChoosePhotoView2;
import com.tellelin.ttqjh.R;

/**
 * Jobs 59 to 67: settings, blacklist and logout from the Mine tab, the merchant centre and its
 * screens, and location reports.
 */
public class SettingsAndMerchantJobsTest extends AppTest {

	/** A new account logged in on MainActivity with the Mine tab (SettingFragment) shown. */
	private MainActivity mine(String nick) throws IOException {
		// The account is made first, so MainActivity opens with a user already logged in.
		newUser(screen(), nick);
		return mainOn(R.id.btn_container_4);
	}

	/**
	 * Each call clicks the title-bar button again and returns a new SetActivity, while the kept
	 * preferences carry over between calls.
	 */
	private SetActivity settings(MainActivity main) {
		main.findViewById(R.id.titlebar_right).performClick();
		return next(main, SetActivity.class);
	}

	private BusinessMenuActivity merchantCentre(MainActivity main) {
		main.findViewById(R.id.rl_applyForBusiness).performClick();
		final BusinessMenuActivity menu = next(main, BusinessMenuActivity.class);
		// The centre's entries wait on a server reply. This holds once either the apply entry r1
		// is enabled (no application yet) or the status text tv2 is visible (pending or approved).
		// Without the wait, the enabled-state asserts would race the reply.
		waitFor("merchant state", new Condition() {
			public boolean holds() {
				return menu.findViewById(R.id.r1).isEnabled() || menu.findViewById(R.id.tv2).getVisibility() == View.VISIBLE;
			}
		});
		return menu;
	}

	/**
	 * Every notification is cancelled first, so index 0 is the one this single text message
	 * raises. Its defaults show which of sound and vibration the kept settings turned on.
	 */
	private static Notification notificationOfMessageFrom(String from) {
		NotificationManager nm = (NotificationManager) Global.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("hi"));
		message.setReceipt(EMChatManager.getInstance().getCurrentUser());
		EMChatManager.sendFrom(from, message);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** An approved merchant: the form sent, then reviewed at once by the stand-in back office. */
	private BusinessMenuActivity approvedMerchant(MainActivity main, String shop) {
		// With a delay of 0, the application is approved by the time the centre is reopened at the
		// end. With 60000, as set in merchantApplicationEnablesTheEntriesByState, it reads as
		// pending instead.
		server.merchantReviewMs = 0;
		BusinessMenuActivity menu = merchantCentre(main);
		menu.findViewById(R.id.r1).performClick();
		BusinessApplyForActivity form = next(menu, BusinessApplyForActivity.class);
		// ids and values pair up by index. All nine fields must be filled, or the form stops at
		// the first empty one with its toast and never finishes.
		int[] ids = { R.id.et_businessName, R.id.tv_businessTel, R.id.tv_businessAddress, R.id.business_detail,
				R.id.tv_businessType, R.id.tv_RealName, R.id.tv_businessPhone, R.id.tv_city, R.id.tv_busInfo };
		String[] values = { shop, "13800000000", "工体北路1号", "小店", "餐饮", "张三", "01088888888", "北京", "3路" };
		for (int i = 0; i < ids.length; i++)
			type(form, ids[i], values[i]);
		form.findViewById(R.id.submitBtn).performClick();
		waitForToast("提交成功!");
		assertTrue(form.isFinishing());
		return merchantCentre(main);
	}

	// ---------------------------------------------------------------- 59 settings

	@Test
	public void settingsAreKeptAndHandedToChat() throws Exception {
		MainActivity main = mine("settings");
		SetActivity set = settings(main);
		// Each image toggles one setting: ringerVolume1 the speaker, ringerVolume2 vibration,
		// ringerVolume3 sound. From the defaults, these clicks leave no-image mode on, the speaker
		// off and sound off.
		set.findViewById(R.id.img_noImage).performClick();
		set.findViewById(R.id.img_ringerVolume1).performClick();
		set.findViewById(R.id.img_ringerVolume3).performClick();
		assertTrue(SharedPreferencesUtils.readNoImageMode(set));
		assertFalse(SharedPreferencesUtils.readSpeakerEnable(set));
		assertFalse(SharedPreferencesUtils.readSoundEnable(set));
		assertTrue(SharedPreferencesUtils.readVibrationEnable(set));
		// The speaker choice must reach the chat options at once, not only the preferences.
		assertFalse(EMChatManager.getInstance().getChatOptions().getUseSpeaker());
		// With sound off and vibration on, defaults must be exactly DEFAULT_VIBRATE, with no other
		// flag combined in.
		assertEquals(Notification.DEFAULT_VIBRATE, notificationOfMessageFrom("friend59").defaults);

		// no-image mode: a picture view shows a colour tile and loads nothing
		NetImageView2 photo = new NetImageView2(set);
		// No-image mode is on, so straight after setImageUrl the view must hold a ColorDrawable
		// tile; no loading is waited for.
		photo.setImageUrl(server.baseUrl() + "/uploads/none.jpg");
		assertTrue(photo.getDrawable() instanceof ColorDrawable);

		// the next start hands the kept settings to chat again
		Global.getInstance().onCreate();
		assertEquals(Notification.DEFAULT_VIBRATE, notificationOfMessageFrom("friend59").defaults);
		// Turning vibration off and then sound on swaps the pair, so defaults become exactly
		// DEFAULT_SOUND.
		set.findViewById(R.id.img_ringerVolume2).performClick();
		set.findViewById(R.id.img_ringerVolume3).performClick();
		assertEquals(Notification.DEFAULT_SOUND, notificationOfMessageFrom("friend59").defaults);
	}

	@Test
	public void voiceMessagePlaysOnTheSpeakerOrTheEarpiece() throws Exception {
		MainActivity main = mine("voice");
		File amr = picture("v.amr");
		// Registers a 1000 ms length with no preparation delay for this file, so the
		// ShadowMediaPlayer can play the voice message.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		EMMessage voice = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		voice.addBody(new VoiceMessageBody(amr, 1));
		voice.setReceipt(EMChatManager.getInstance().getCurrentUser());
		EMChatManager.sendFrom("friend60", voice);
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);

		// With the speaker setting off, playback must use the earpiece: speakerphone off and
		// MODE_IN_CALL.
		settings(main).findViewById(R.id.img_ringerVolume1).performClick();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "friend60").putExtra("nick", "f")).setup().visible().get();
		ListView list = (ListView) chat.findViewById(R.id.list);
		list.getChildAt(0).findViewById(R.id.iv_voice).performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		list.getChildAt(0).findViewById(R.id.iv_voice).performClick(); // stops it

		// This click turns the speaker back on. The same chat row is played again, so the setting
		// must be read at each play, not when the chat opened, giving speakerphone on and
		// MODE_NORMAL.
		settings(main).findViewById(R.id.img_ringerVolume1).performClick();
		list.getChildAt(0).findViewById(R.id.iv_voice).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	// ---------------------------------------------------------------- 60 blacklist

	@Test
	public void blacklistShowsAndTakesOff() throws Exception {
		MainActivity main = mine("blacklist");
		// Both names are blacklisted before BlacklistActivity opens; the list is expected to show
		// two rows with pest1 first.
		EMContactManager.getInstance().addUserToBlackList("pest1");
		EMContactManager.getInstance().addUserToBlackList("pest2");
		SetActivity set = settings(main);
		set.findViewById(R.id.rl_blacklist).performClick();
		BlacklistActivity black = next(set, BlacklistActivity.class);
		final ListView list = (ListView) black.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("pest1", list.getAdapter().getItem(0));

		// The context menu is reached without a real long press: the item is subclassed so that
		// getMenuInfo returns position 0 of this list, the pest1 row.
		RoboMenuItem remove = new RoboMenuItem(R.id.remove) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list, 0, 0);
			}
		};
		assertTrue(black.onContextItemSelected(remove));
		assertEquals(1, list.getAdapter().getCount());
		// The removal must reach EMContactManager as well as the adapter, leaving only pest2.
		assertEquals(Arrays.asList("pest2"), EMContactManager.getInstance().getBlackListUsernames());
	}

	// ---------------------------------------------------------------- 61 log out

	@Test
	public void logoutSignsOutEverywhereAndShowsLogin() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.5);
		here.setLongitude(114.3);
		// A fixed location is in place before login so reports start from it; the end of the test
		// checks that they stop after logout.
		located(here, new Address(Locale.CHINA));
		MainActivity main = mine("logout");
		// QQ is authorized with a do-nothing listener, so there is a valid session for logout to
		// drop.
		Platform qq = ShareSDK.getPlatform(main, QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			}

			public void onError(Platform platform, int action, Throwable t) {
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		qq.authorize();
		// A kept password lets the test check that logout clears it to the empty string.
		SharedPreferencesUtils.keepPwd(main, "secret1");
		SetActivity set = settings(main);

		set.findViewById(R.id.btn_exit).performClick();
		// Cancel on the confirm dialog must change nothing: the screen stays and the chat user is
		// still signed in.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(set.isFinishing());
		assertNotNull(EMChatManager.getInstance().getCurrentUser());

		set.findViewById(R.id.btn_exit).performClick();
		// Confirming must sign out of QQ, clear the kept password, the chat user and push, start
		// LoginActivity and finish both SetActivity and MainActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertFalse(qq.isValid());
		assertEquals("", SharedPreferencesUtils.readPwd(main));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(JPushInterface.isPushStopped(main));
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());

		// location reports stopped
		here.setLatitude(31.5);
		// The looper is run three minutes ahead, longer than the two minutes after which the
		// location test sees a move. Even so, lastLat must stay 0, so no report was made after
		// logout.
		setLocation(here);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.MINUTES);
		assertEquals(0, LocationUtils.lastLat, 0);
	}

	// ---------------------------------------------------------------- 62 to 66 merchant centre

	@Test
	public void merchantApplicationEnablesTheEntriesByState() throws Exception {
		// A 60-second review delay keeps the application pending until the delay is set to 0
		// further down.
		server.merchantReviewMs = 60000;
		MainActivity main = mine("merchant");
		BusinessMenuActivity menu = merchantCentre(main);
		assertTrue(menu.findViewById(R.id.r1).isEnabled());
		// With no application yet, only r1, the apply entry, is enabled; r3 to r6 stay off.
		for (int id : new int[] { R.id.r3, R.id.r4, R.id.r5, R.id.r6 })
			assertFalse(menu.findViewById(id).isEnabled());

		menu.findViewById(R.id.r1).performClick();
		BusinessApplyForActivity form = next(menu, BusinessApplyForActivity.class);
		int[] ids = { R.id.et_businessName, R.id.tv_businessTel, R.id.tv_businessAddress, R.id.business_detail,
				R.id.tv_businessType, R.id.tv_RealName, R.id.tv_businessPhone, R.id.tv_city, R.id.tv_busInfo };
		String[] toasts = { "商家名称不能为空", "商家负责人联系电话不能为空", "商家地址不能为空", "商家简介不能为空", "商户类别不能为空",
				"真实姓名不能为空", "店面联系电话不能为空", "所在城市不能为空", "公交信息不能为空" };
		// Each pass submits with the remaining fields empty and expects the toast for the first
		// empty field in ids order, then fills that field. The nine toasts therefore come out one
		// per field, in order.
		for (int i = 0; i < ids.length; i++) {
			form.findViewById(R.id.submitBtn).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// The first field gets the shop name; the others get x1 to x8.
			type(form, ids[i], i == 0 ? "小馆" : "x" + i);
		}
		// A city of spaces alone must count as empty, so the value is trimmed before the check.
		type(form, R.id.tv_city, "  ");
		form.findViewById(R.id.submitBtn).performClick();
		assertEquals("所在城市不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.tv_city, "北京");
		form.findViewById(R.id.submitBtn).performClick();
		waitForToast("提交成功!");
		assertTrue(form.isFinishing());

		// While review is pending, the status shows and every entry is disabled, r1 included, so a
		// second application can't be sent.
		menu = merchantCentre(main);
		assertEquals("审核中", text(menu, R.id.tv2));
		for (int id : new int[] { R.id.r1, R.id.r3, R.id.r4, R.id.r5, R.id.r6 })
			assertFalse(menu.findViewById(id).isEnabled());

		// With the delay at 0, the next fetch reports approval: r1 stays off and r3 to r6 become
		// enabled.
		server.merchantReviewMs = 0;
		menu = merchantCentre(main);
		assertEquals("审核通过", text(menu, R.id.tv2));
		assertFalse(menu.findViewById(R.id.r1).isEnabled());
		for (int id : new int[] { R.id.r3, R.id.r4, R.id.r5, R.id.r6 })
			assertTrue(menu.findViewById(id).isEnabled());
	}

	@Test
	public void leavingAMerchantFormAsksFirst() throws Exception {
		MainActivity main = mine("leaver");
		BusinessMenuActivity menu = merchantCentre(main);
		menu.findViewById(R.id.r1).performClick();
		BusinessApplyForActivity form = next(menu, BusinessApplyForActivity.class);
		// The title-bar back button and the back key must both raise the same confirm dialog.
		// Cancel keeps the form, and ok finishes it.
		form.findViewById(R.id.titlebar_left_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要放弃编辑?", text(ask, R.id.tv_content));
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(form.isFinishing());
		pressBack(form);
		assertFalse(form.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(form.isFinishing());

		// Built alone, with no merchant centre before it, BusinessAdActivity must also ask before
		// leaving.
		BusinessAdActivity ads = Robolectric.buildActivity(BusinessAdActivity.class).setup().get();
		pressBack(ads);
		assertFalse(ads.isFinishing());
		assertEquals("确定要放弃编辑?", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
	}

	/**
	 * Sends a down then an up event, because the default Activity handling calls onBackPressed on
	 * the up only after it tracked the down.
	 */
	private static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void approvedMerchantSeesBackOfficeLinkAndQRCode() throws Exception {
		MainActivity main = mine("approved");
		final BusinessMenuActivity menu = approvedMerchant(main, "好运饭店");

		// Each entry opens its screen from menu, and the test waits for the field the server fills
		// before reading it.
		menu.findViewById(R.id.r3).performClick();
		final CheckBusinessInfoActivity info = next(menu, CheckBusinessInfoActivity.class);
		waitFor("back-office account", new Condition() {
			public boolean holds() {
				return text(info, R.id.tv_password).length() > 0;
			}
		});
		assertTrue(text(info, R.id.et_username).length() > 0);

		menu.findViewById(R.id.r5).performClick();
		final exclusiveAdConnectionActivity link = next(menu, exclusiveAdConnectionActivity.class);
		waitFor("link", new Condition() {
			public boolean holds() {
				return text(link, R.id.connectionSite).length() > 0;
			}
		});
		// The title-bar right button copies the link. The clip's first item must equal the shown
		// text exactly.
		link.findViewById(R.id.titlebar_right).performClick();
		assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(link, R.id.connectionSite), clip.getPrimaryClip().getItemAt(0).getText().toString());

		menu.findViewById(R.id.r6).performClick();
		final QRCodeActivity qr = next(menu, QRCodeActivity.class);
		waitFor("merchant code", new Condition() {
			public boolean holds() {
				return text(qr, R.id.tv_qrCode).length() > 0;
			}
		});
		// The QR screen must show the same link as the exclusive-link screen and must have an
		// image set for the code.
		assertEquals(text(link, R.id.connectionSite), text(qr, R.id.tv_qrCode));
		assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.QRCode_img)).getDrawable());
	}

	@Test
	public void adPicturesAreUploadedAndShownUnderTheShopName() throws Exception {
		MainActivity main = mine("adman");
		BusinessMenuActivity menu = approvedMerchant(main, "星光KTV");
		menu.findViewById(R.id.r4).performClick();
		final BusinessAdActivity ads = next(menu, BusinessAdActivity.class);

		// Submitting with no picture chosen must keep the screen open and show a toast.
		ads.findViewById(R.id.submitBtn).performClick();
		waitForToast("请至少选择一张图片");
		assertFalse(ads.isFinishing());

		// slots 1 and 3 from the gallery
		for (int slot : new int[] { R.id.publish_cpv1, R.id.publish_cpv3 }) {
			// The add button opens a chooser dialog, and its first item starts an
			// ACTION_GET_CONTENT pick. The file Uri is fed back as the result. Since slot is a
			// resource id, it also keeps the two file names apart.
			ads.findViewById(slot).findViewById(R.id.iv_add).performClick();
			ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			items.performItemClick(items.getChildAt(0), 0, 0);
			Intent pick = shadowOf(ads).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(ads).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picture("ad" + slot + ".png"))));
		}
		ads.findViewById(R.id.submitBtn).performClick();
		waitForToast("提交成功!");
		assertTrue(ads.isFinishing());

		// The shop's entry is looked up by distname in the data array. Only its presence is
		// required, and the last match wins if there are several.
		JSONObject home = call(l -> Global.getInstance().getAdPics(new AQuery(main), l));
		JSONArray list = home.getJSONArray("data");
		JSONObject mine = null;
		for (int i = 0; i < list.length(); i++)
			if ("星光KTV".equals(list.getJSONObject(i).getString("distname")))
				mine = list.getJSONObject(i);
		assertNotNull(mine);
	}

	@Test
	public void aRequestWithNoServerToAnswerTakesItsLoadingDialogDown() {
		Activity a = screen();
		// The one-element array lets the anonymous listener hand the error to the test thread.
		final Object[] error = new Object[1];
		// The first argument, true, makes a loading dialog show at once. The URL has nothing to
		// answer it, so the request ends in onError.
		MAQuery.getInstance().ajax(true, new AQuery(a), "http://127.0.0.1:1/", new HashMap<String, Object>(),
				JSONObject.class, new MAjaxCallback<JSONObject>(a, new OnResultReturnListener() {
					public void onComplete(JSONObject response) {
					}

					public void onError(MAppException e) {
						error[0] = e;
					}

					public void onFault(Throwable e) {
					}
				}));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The dialog is checked only after onError has run, so it must be dismissed on the error
		// path too, not only on success.
		waitFor("the error", () -> error[0] != null);
		assertFalse(loading.isShowing());
	}

	@Test
	public void aPictureThatCannotBeReadFillsNoAdSlot() throws Exception {
		BusinessAdActivity ads = Robolectric.buildActivity(BusinessAdActivity.class).setup().get();
		// With invalid image data no longer allowed, decoding the unreadable file fails. The slot
		// must then keep an empty path rather than the file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ads.findViewById(R.id.publish_cpv1).findViewById(R.id.iv_add).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(0), 0, 0);
		shadowOf(ads).receiveResult(shadowOf(ads).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("unreadable.png"))));
		assertEquals("", ((ChoosePhotoView2) ads.findViewById(R.id.publish_cpv1)).getImagePath());

		// Aphoto, given a gallery item that the gallery cannot name a file for
		Aphoto photo = new Aphoto(ads);
		// A content Uri that can't be mapped to a file must leave getImagePath empty as well.
		photo.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("", photo.getImagePath());
	}

	// ---------------------------------------------------------------- 67 location

	private static void setLocation(Location where) {
		// Sets the GPS provider's last known location on the shared LocationManager. The tests
		// expect the app to pick it up at its next scan, not at once.
		LocationManager lm = (LocationManager) Global.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, where);
	}

	@Test
	public void locationIsReportedForPeopleNearby() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.75);
		here.setLongitude(126.63);
		Address address = new Address(Locale.CHINA);
		address.setLocality("哈尔滨市");
		address.setSubLocality("南岗区");
		// The address's locality and sub-locality are later expected to be joined with no
		// separator into city_area.
		located(here, address);
		mine("near1");
		// The first account's id is kept before logout, so it can be compared with the nearby
		// result.
		final String firstUser = me();
		waitFor("report", () -> LocationUtils.lastLat == 45.75);
		assertEquals("哈尔滨市南岗区", Global.getUserInstance().getCity_area());
		// a move east at the same latitude is reported at the next scan
		here.setLongitude(126.64);
		setLocation(here);
		// Moving the main looper two minutes ahead lets the next scan run. The new longitude must
		// be reported even though the latitude is unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitFor("move", () -> LocationUtils.lastLon == 126.64);
		// the next account, at the same place, is reported too
		Global.getInstance().logout();
		final MainActivity second = mine("near2");
		JSONObject near = call(l -> Global.getInstance().nearMe(new AQuery(second), "", 0, 0, 0, 0, 0, l));
		JSONObject person = near.getJSONArray("data").getJSONObject(0);
		assertEquals(firstUser, person.getString("user"));
		assertEquals("0.00km", person.getString("distance"));
	}
}
