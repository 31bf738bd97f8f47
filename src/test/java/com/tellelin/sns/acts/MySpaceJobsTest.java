/*
 * Covers the user's own space: the profile, visitors, gifts and album shown on the tab and on
 * MySpaceActivity, the profile editor with its date picker, album uploads from the gallery and the
 * camera, long-press delete and set-as-avatar, and the space theme. Each test creates an account
 * through the host screen and uses the aq query object tied to it, then checks the server's copy
 * of the profile with profile() alongside what Global.getUserInstance() holds. Started screens are
 * read with lastStarted, which peeks so the same intent can still be used to build the next
 * screen, and each result is handed back with receiveResult.
 */
package com.tellelin.sns.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.entities.User;
import com.tellelin.sns.frags.Fragment3x;
import com.tellelin.sns.ui.GalleryAdapter;
import com.tellelin.sns.ui.HeadGallery;
import com.tellelin.sns.ui.PhotoGallery;
import com.tellelin.ttqjh.R;

/** Jobs 44 to 48: my space, editing it, its photos and its theme. */
public class MySpaceJobsTest extends AppTest {
	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own host
	 * screen and AQuery.
	 */
	private final Activity host = screen();
	private final AQuery aq = new AQuery(host);

	/** My profile as the server has it. */
	private JSONObject profile() throws Exception {
		// Always fetches the server's copy, so assertions on it show what was saved rather than
		// what the screen shows.
		return call(l -> g().userInfo(aq, me(), l)).getJSONObject("data");
	}

	/** Opens my space and waits until it has shown the profile the server sent (userInfo). */
	private static MySpaceActivity mySpace() {
		// The wait compares object identity: the screen is considered loaded once the userInfo
		// reply has replaced the global User with a new instance.
		final User before = Global.getUserInstance();
		MySpaceActivity space = Robolectric.buildActivity(MySpaceActivity.class).setup().get();
		waitFor("profile", () -> Global.getUserInstance() != before);
		return space;
	}

	/** A finger held on the view past the long-press time, then lifted. */
	private static void longPress(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		// Idling for the tap timeout plus the long-press timeout, with the finger still down, lets
		// the view's long-press callback fire before the lift.
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		touch(view, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent lastStarted(Activity activity) {
		// Peeking leaves the intent queued, so a later call can still take it to build the started
		// screen.
		return shadowOf(activity).peekNextStartedActivityForResult().intent;
	}

	@Test
	public void mySpaceShowsProfileVisitorsGiftsAndPhotos() throws Exception {
		// Ann uploads one photo; a second account then views her info and gives her a gift, which
		// is where the visitor and gift counted below come from.
		String ann = account(host, "Ann", false);
		File photo = picture("album1.png");
		call(l -> g().uploadHead(aq, photo, l));
		account(host, "Bob", false);
		call(l -> g().userInfo(aq, ann, l));
		call(l -> g().giveGift(aq, ann, "1", "2", l));
		switchTo(host, ann);

		// [我的空间] tab
		MainActivity main = mainOn(R.id.btn_container_3);
		View tab = null;
		// The space tab's view is found by searching the fragment manager for the Fragment3x
		// instance.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof Fragment3x) {
				tab = f.getView();
			}
		}
		final GridView visitors = (GridView) tab.findViewById(R.id.gv_visitor);
		waitFor("visitors", () -> visitors.getAdapter().getCount() == 1);
		assertEquals("Ann", text(tab, R.id.tv_name));
		assertEquals("金币:50", text(tab, R.id.tv_gold));
		assertEquals("2", text(tab, R.id.meilizhi));
		assertEquals(1, ((GridView) tab.findViewById(R.id.gv_gift)).getAdapter().getCount());
		// One album photo was uploaded, so the strip holds one child.
		assertEquals(1, ((PhotoGallery) tab.findViewById(R.id.hlv_head)).getChildCount());

		// [我的] → 我的空间
		main.findViewById(R.id.btn_container_4).performClick();
		// Idling lets the Mine tab switch finish before its My space row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_mykg).performClick();
		final MySpaceActivity space = next(main, MySpaceActivity.class);
		waitFor("visitors", () -> ((GridView) space.findViewById(R.id.gv_visitor)).getAdapter().getCount() == 1);
		assertEquals("Ann", text(space, R.id.tv_name));
		assertEquals(Global.getUserInstance().getAge(), text(space, R.id.tv_age));
		assertEquals(1, ((GridView) space.findViewById(R.id.gv_gift)).getAdapter().getCount());
		assertEquals(1, ((PhotoGallery) space.findViewById(R.id.hlv_head)).getChildCount());
	}

	@Test
	public void editProfileWithBirthdayPicker() throws Exception {
		account(host, "Ann", false);
		MySpaceActivity space = mySpace();
		space.findViewById(R.id.titlebar_right_btn).performClick();
		Intent editing = lastStarted(space);
		MySpaceEditActivity edit = next(space, MySpaceEditActivity.class);
		assertEquals("1990-01-01", text(edit, R.id.et_age));
		((EditText) edit.findViewById(R.id.et_name)).setText("Annie");
		((EditText) edit.findViewById(R.id.et_sign)).setText("爱聚会");
		((EditText) edit.findViewById(R.id.et_job)).setText("设计师");
		((EditText) edit.findViewById(R.id.et_company)).setText("小工作室");
		((EditText) edit.findViewById(R.id.et_school)).setText("美院");
		((EditText) edit.findViewById(R.id.et_fav)).setText("桌游");
		((EditText) edit.findViewById(R.id.et_haunt)).setText("三里屯");
		edit.findViewById(R.id.et_age).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May: the field shows "1992-5-3" without padding.
		picker.updateDate(1992, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1992-5-3", text(edit, R.id.et_age));

		edit.findViewById(R.id.titlebar_right).performClick();
		waitForToast("资料更新成功");
		// After saving, the field is redrawn from the saved profile, zero-padded as "1992-05-03".
		assertEquals("1992-05-03", text(edit, R.id.et_age));
		JSONObject saved = profile();
		assertEquals("Annie", saved.getString("user_name"));
		assertEquals("1992-05-03", saved.getString("birthday"));
		assertEquals("爱聚会", saved.getString("signnature"));
		assertEquals("三里屯", saved.getString("haunt"));
		// The age is derived on the server from the new birthday, and the global User must hold
		// that same value.
		assertEquals(saved.getString("age"), Global.getUserInstance().getAge());

		// the server refuses an empty name; nothing changes here
		((EditText) edit.findViewById(R.id.et_name)).setText("");
		edit.findViewById(R.id.titlebar_right).performClick();
		waitForToast("昵称不能为空");
		// The refused save leaves the global user's name at the last saved value.
		assertEquals("Annie", Global.getUserInstance().getUser_name());

		// Even a cancelled result makes My space redraw from the global User, which already holds
		// the saved edits.
		shadowOf(space).receiveResult(editing, Activity.RESULT_CANCELED, null);
		assertEquals("Annie", text(space, R.id.tv_name));
		assertEquals("设计师", text(space, R.id.tv_zy));
	}

	@Test
	public void editingOverAKeptBirthdayThatDoesNotParse() throws Exception {
		account(host, "Bea", false);
		// saving sends the birthday as kept, and the picker still opens
		Global.getUserInstance().setBirthday("");
		MySpaceEditActivity edit = Robolectric.buildActivity(MySpaceEditActivity.class).setup().get();
		edit.findViewById(R.id.titlebar_right).performClick();
		// Saving with a birthday that does not parse is refused with a toast, and the date picker
		// must still open afterwards.
		waitForToast("生日格式不正确");
		edit.findViewById(R.id.et_age).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 is June, so the saved birthday is 1993-06-06.
		picker.updateDate(1993, 5, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.titlebar_right).performClick();
		waitForToast("资料更新成功");
		assertEquals("1993-06-06", profile().getString("birthday"));
	}

	@Test
	public void spaceOpenedAfterARestartCachesTheProfileUnderTheKeptToken() throws Exception {
		account(host, "Ann", false);
		call(l -> g().saveProfile(aq, "1990-01-01", "Ann", "重新打开", "", "", "", "", "", l));
		// a new process: the token is only in the preferences
		Field token = Global.class.getDeclaredField("token");
		token.setAccessible(true);
		token.set(g(), null);
		mySpace();
		waitFor("profile cached", () -> {
			// The cache is read under the token getToken returns, so the profile must have been
			// stored under the kept token.
			User cached = Global.readCachedUserInfo(g().getToken());
			return cached != null && "重新打开".equals(cached.getSignnature());
		});
	}

	@Test
	public void addAlbumPhotosFromGalleryAndCamera() throws Exception {
		account(host, "Ann", false);
		MySpaceEditActivity edit = Robolectric.buildActivity(MySpaceEditActivity.class).setup().get();
		final PhotoGallery photos = (PhotoGallery) edit.findViewById(R.id.hlv_head);
		// With no album photos yet, the only child is the add tile.
		assertEquals(1, photos.getChildCount()); // the add tile

		// 相册, then cancelled: nothing happens
		photos.findViewById(R.id.iv_add).performClick();
		// Item 0 of the add dialog picks from the gallery and item 1 takes a photo.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = lastStarted(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, photos.getChildCount());

		photos.findViewById(R.id.iv_add).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pick = lastStarted(edit);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));
		waitFor("picked photo", () -> photos.getChildCount() == 2);

		// 拍照: the camera writes where it was told
		photos.findViewById(R.id.iv_add).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = lastStarted(edit);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is simulated by copying a picture to the file named in EXTRA_OUTPUT before a
		// null-data OK result arrives.
		Files.copy(picture("taken.png").toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("camera photo", () -> photos.getChildCount() == 3);

		// Only the two accepted photos reach the server; the cancelled pick added none.
		assertEquals(2, profile().getJSONArray("member_head_image").length());
		// a reload shows them as the edit screen added them, newest first
		List<String> added = new ArrayList<String>();
		for (HeadImage hi : Global.getUserInstance().getHeadlist())
			added.add(hi.getId());
		mySpace();
		List<String> reloaded = new ArrayList<String>();
		for (HeadImage hi : Global.getUserInstance().getHeadlist())
			reloaded.add(hi.getId());
		assertEquals(added, reloaded);
	}

	@Test
	public void aPickedPictureThatDoesNotDecodeAddsNoPhoto() throws Exception {
		account(host, "Ann", false);
		MySpaceEditActivity edit = Robolectric.buildActivity(MySpaceEditActivity.class).setup().get();
		PhotoGallery photos = (PhotoGallery) edit.findViewById(R.id.hlv_head);
		photos.findViewById(R.id.iv_add).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(edit).receiveResult(lastStarted(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));
		waitFor("picked photo", () -> photos.getChildCount() == 2);

		// From here Robolectric's BitmapFactory returns no bitmap for data that is not a real
		// image, so broken.png fails to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		photos.findViewById(R.id.iv_add).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(edit).receiveResult(lastStarted(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("broken.png"))));
		// Pending requests are drained so that any upload started by the broken pick would already
		// have landed before counting.
		drainRequests();
		assertEquals(2, photos.getChildCount());
		assertEquals(1, profile().getJSONArray("member_head_image").length());
	}

	@Test
	public void headGalleryDeletesTheLongPressedPhotosAndOpensNoViewer() throws Exception {
		account(host, "Ann", false);
		for (String name : new String[] { "head1.png", "head2.png", "head3.png" }) {
			File photo = picture(name);
			call(l -> g().uploadHead(aq, photo, l));
		}
		MySpaceActivity space = mySpace();
		List<HeadImage> heads = Global.getUserInstance().getHeadlist();
		String last = heads.get(2).getId();
		// The gallery is built and attached to the content view here so it lays out and its
		// children can receive touches.
		HeadGallery gallery = new HeadGallery(space);
		((ViewGroup) space.findViewById(android.R.id.content)).addView(gallery);
		gallery.setAdapter(new GalleryAdapter(new AQuery(space), Global.getUserInstance().getHeadlist()), null,
				Global.getUserInstance(), true, null);
		// The strip shows the list from its end, so the first photo left is the strip's last view.
		for (int deleted = 1; deleted <= 2; deleted++) {
			longPress(gallery.getChildAt(gallery.getChildCount() - 1));
			assertNull(shadowOf(space).getNextStartedActivity());
			ShadowToast.reset();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
			waitForToast("删除成功");
		}
		// heads is the same list object the adapter was given, so the deletes show up in it
		// directly.
		assertEquals(1, heads.size());
		assertEquals(last, heads.get(0).getId());
	}

	@Test
	public void albumPhotoBecomesAvatarOrIsDeleted() throws Exception {
		account(host, "Ann", false);
		File photo1 = picture("album1.png"), photo2 = picture("album2.png");
		call(l -> g().uploadHead(aq, photo1, l));
		call(l -> g().uploadHead(aq, photo2, l));
		final MySpaceActivity space = mySpace();
		final PhotoGallery photos = (PhotoGallery) space.findViewById(R.id.hlv_head);
		assertEquals(2, photos.getChildCount());
		final String first = Global.getUserInstance().getHeadlist().get(0).getHead_image();
		// The set-as-avatar step needs the photo in the image loader's disk cache before it can
		// write the file to crop.
		waitFor("photo cached", () -> ImageLoader.getInstance().getDiskCache().get(first).exists());

		// 设为头像: crop to 150×150, then upload; the long press opens no full-screen photo
		longPress(photos.getChildAt(0));
		assertNull(shadowOf(space).getNextStartedActivity());
		Dialog operations = ShadowDialog.getLatestDialog();
		operations.findViewById(R.id.btn_apply).performClick();
		Intent crop = lastStarted(space);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is asked for a 150-pixel output, and the photo file must already hold the image
		// before the crop starts.
		assertEquals(150, crop.getIntExtra("outputX", 0));
		assertTrue(FileUtils.getPhotoFile().length() > 0);
		shadowOf(space).receiveResult(crop, Activity.RESULT_OK, null);
		waitForToast("设定成功");
		String avatar = profile().getString("head_image");
		assertEquals(avatar, Global.getUserInstance().getHead_image());
		// The new avatar URL points at the test server's uploads, so it is the uploaded crop and
		// not the album photo's own URL.
		assertTrue(avatar.startsWith(server.baseUrl() + "/uploads/"));

		// 删除
		String deleted = Global.getUserInstance().getHeadlist().get(1).getId();
		longPress(photos.getChildAt(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
		waitForToast("删除成功");
		assertEquals(1, photos.getChildCount());
		assertEquals(1, Global.getUserInstance().getHeadlist().size());
		assertEquals(1, profile().getJSONArray("member_head_image").length());
		// The deleted id must be gone from the server's list too, not only from the local one.
		assertTrue(!profile().getJSONArray("member_head_image").toString().contains("\"" + deleted + "\""));
	}

	@Test
	public void presetAndOwnPictureThemes() throws Exception {
		account(host, "Ann", false);
		MySpaceActivity space = mySpace();
		space.findViewById(R.id.t1).performClick();
		Intent choosing = lastStarted(space);
		ThemeActivity themes = next(space, ThemeActivity.class);
		final ListView list = ((PullToRefreshListView) themes.findViewById(R.id.lv_theme)).getRefreshableView();
		waitFor("themes", () -> rows(list).size() == 3);

		// a preset theme: the list's first row comes after its header
		int first = list.getHeaderViewsCount();
		list.performItemClick(row(list, first), first, first);
		waitForToast("主题已应用");
		String preset = profile().getString("space_background");
		assertEquals(preset, shadowOf(themes).getResultIntent().getStringExtra("theme"));
		// The theme screen answers with result code 2 and the chosen background in the "theme"
		// extra, then finishes.
		assertEquals(2, shadowOf(themes).getResultCode());
		assertTrue(themes.isFinishing());
		shadowOf(space).receiveResult(choosing, 2, shadowOf(themes).getResultIntent());
		assertEquals(preset, Global.getUserInstance().getSpace_background());

		// 自定义 → 相册: the picker crops into the photo file
		space.findViewById(R.id.t1).performClick();
		choosing = lastStarted(space);
		themes = next(space, ThemeActivity.class);
		themes.findViewById(R.id.titlebar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cp).performClick();
		Intent pick = lastStarted(themes);
		// The custom-picture picker asks for a 256-pixel-high crop.
		assertEquals(256, pick.getIntExtra("outputY", 0));
		// The picker's crop is simulated by writing the picture straight into the photo file it
		// was told to fill.
		Files.copy(picture("theme.png").toPath(), FileUtils.getPhotoFile().toPath());
		// The first theme's toast is cleared, so the wait below must see a new one from this
		// upload.
		ShadowToast.reset();
		shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, null);
		waitForToast("主题已应用");
		String own = profile().getString("space_background");
		assertTrue(own.startsWith(server.baseUrl() + "/uploads/"));
		assertEquals(own, shadowOf(themes).getResultIntent().getStringExtra("theme"));
		shadowOf(space).receiveResult(choosing, 2, shadowOf(themes).getResultIntent());
		assertEquals(own, Global.getUserInstance().getSpace_background());

		// 自定义 → 拍照, then the crop step; a cancelled crop uploads nothing
		space.findViewById(R.id.t1).performClick();
		themes = next(space, ThemeActivity.class);
		themes.findViewById(R.id.titlebar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tp).performClick();
		// The camera result leads to a separate crop step; cancelling that crop uploads nothing
		// and sets no result.
		shadowOf(themes).receiveResult(lastStarted(themes), Activity.RESULT_OK, null);
		Intent crop = lastStarted(themes);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(themes).receiveResult(crop, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(own, profile().getString("space_background"));
		assertNull(shadowOf(themes).getResultIntent());
	}
}
