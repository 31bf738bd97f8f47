/*
 * Drives the wall's posting flow end to end under Robolectric, using AppTest's helpers. Each test
 * sets up a new user, opens the compose screen from the wall through the text-or-voice chooser,
 * and moves on to the preview. The preview is used only after its matched picture has been written
 * and its loading dialog has closed. The helpers write, preview and onTheWall must run in that
 * order: compose screen, then preview, then polling the server's wall for the sent text. The photo
 * file from FileUtils links the steps, because tests read it before sending and compare it byte
 * for byte with what the server stored.
 */
package com.tellelin.sns.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.AppTest;
import com.tellelin.sns.Global;
import com.tellelin.sns.acts.WeimiActivity2;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;

/** Job 15: posting a text or voice message with its picture to the wall, and its checks. */
public class PostJobsTest extends AppTest {

	/** The post screen opened from the wall's "发布" as the given new user, in text or voice mode. */
	private PhotoActivity write(String nick, int button) throws IOException {
		newUser(screen(), nick);
		WeimiActivity2 wall = Robolectric.buildActivity(WeimiActivity2.class).setup().get();
		// The wall's titlebar_right is the "发布" entry, and the chooser it starts is the screen
		// taken next.
		wall.findViewById(R.id.titlebar_right).performClick();
		SelectTextOrVioceActivity select = next(wall, SelectTextOrVioceActivity.class);
		select.findViewById(button).performClick();
		return next(select, PhotoActivity.class);
	}

	/** The preview with its matched picture loaded. */
	private static PhotoNextActivity preview(PhotoActivity write) {
		write.findViewById(R.id.tv_title_right).performClick();
		PhotoNextActivity preview = next(write, PhotoNextActivity.class);
		// The loading dialog closes once the picture is downloaded and shown.
		waitFor("matched picture", () -> FileUtils.getPhotoFile().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return preview;
	}

	/** The newest post on the wall once it reads the text. */
	private static Dynamic onTheWall(String text) {
		Activity a = screen();
		// A one-element array lets the lambda pass out the last post it parsed, because a local
		// captured by a lambda must be effectively final.
		final Dynamic[] newest = new Dynamic[1];
		waitFor("post on the wall", () -> {
			// Each poll asks the server for the wall again with the same fixed arguments, and only
			// the first, newest entry is compared.
			JSONObject wall = call(l -> Global.getInstance().mydynamic(new AQuery(a), "", "", "linux", "0", l));
			newest[0] = JsonUtils.parse2DynamicList(wall.optString("data")).getFirst();
			// Polling ends only when the newest post's text equals the expected text; a voice post
			// is found by the empty string.
			return text.equals(newest[0].getText());
		});
		return newest[0];
	}

	@Test
	public void textPostGoesOnTheWallWithTheMatchedPicture() throws Exception {
		PhotoActivity write = write("text", R.id.btn_text);
		((EditText) write.findViewById(R.id.edit_tv)).setText("周末一起爬山");
		Address street = new Address(Locale.CHINA);
		street.setThoroughfare("中央大街");
		// The fix and its address are supplied before the preview opens, so the preview can show
		// the street checked below.
		located(new Location(LocationManager.GPS_PROVIDER), street);
		PhotoNextActivity preview = preview(write);
		assertEquals("周末一起爬山", text(preview, R.id.tv_cont));
		assertEquals("中央大街", text(preview, R.id.tv_location));
		// the font button steps through its three styles, each drawn with its width
		for (int i = 0; i < 3; i++) {
			preview.findViewById(R.id.ll_font).performClick();
			// Each of the three clicks only has to leave the text scale at 1 or more, so every
			// style is reached once.
			assertTrue(((TextView) preview.findViewById(R.id.tv_cont)).getTextScaleX() >= 1);
		}
		// The picture is read before sending because the stored upload is later compared with
		// these exact bytes.
		byte[] picture = Files.readAllBytes(FileUtils.getPhotoFile().toPath());
		preview.findViewById(R.id.tv_title_right).performClick();
		waitForToast("发布成功");
		assertTrue(preview.isFinishing());
		Dynamic post = onTheWall("周末一起爬山");
		// The URL is the assertion message, so a failure shows where the image went; it must lie
		// under the server's uploads path.
		assertTrue(post.getImage1(), post.getImage1().contains("/uploads/f"));
		assertArrayEquals(picture, bytes(post.getImage1()));
	}

	@Test
	public void postThatTheServerRefusesIsToldFailedAndStays() throws Exception {
		PhotoActivity write = write("late", R.id.btn_text);
		((EditText) write.findViewById(R.id.edit_tv)).setText("没人看见");
		PhotoNextActivity preview = preview(write);
		// the session has ended on the server meanwhile
		Field token = Global.class.getDeclaredField("token");
		token.setAccessible(true);
		token.set(g(), "ended");
		preview.findViewById(R.id.tv_title_right).performClick();
		waitForToast("发布失败.");
		// Unlike the success case, where the preview finishes, a refused post leaves it open.
		assertFalse(preview.isFinishing());
	}

	@Test
	public void voicePostGoesOnTheWallWithItsClipAndOwnPhoto() throws Exception {
		PhotoActivity write = write("voice", R.id.btn_voice);
		touch(write.findViewById(R.id.iv_voice), MotionEvent.ACTION_DOWN);
		// Holding the microphone for 1100 ms gives a recording just over one second, which the
		// length label shows as 1''.
		Thread.sleep(1100);
		touch(write.findViewById(R.id.iv_voice), MotionEvent.ACTION_UP);
		assertEquals("1''", text(write, R.id.tv_length));
		PhotoNextActivity preview = preview(write);
		// What the microphone recorded into the clip's file.
		byte[] clip = "#!AMR\n clip".getBytes("UTF-8");
		// The clip's path comes from the preview's record extra, so the uploaded clip can be
		// checked against these bytes.
		FileOutputStream out = new FileOutputStream(preview.getIntent().getStringExtra("record"));
		out.write(clip);
		out.close();

		// lili opens a dialog whose btn_picture starts a content picker for a result; the test
		// answers with a local file.
		preview.findViewById(R.id.lili).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File own = picture("own.png");
		shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
		// A picked picture leads to a crop request. Its result carries no data, because the crop's
		// output is the photo file written just before.
		ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop writes the picked picture into the photo file.
		byte[] photo = Files.readAllBytes(own.toPath());
		Files.write(FileUtils.getPhotoFile().toPath(), photo);
		shadowOf(preview).receiveResult(crop.intent, Activity.RESULT_OK, null);

		preview.findViewById(R.id.tv_title_right).performClick();
		// A voice post has no text, so the wall is polled for the empty string, and its seconds
		// must be "1" from the hold above.
		Dynamic post = onTheWall("");
		assertEquals("1", post.getSeconds());
		assertArrayEquals(clip, bytes(post.getAmr()));
		assertArrayEquals(photo, bytes(post.getImage1()));
	}

	@Test
	public void previewFreesItsPlayerWhenClosedWhilePlaying() throws Exception {
		// The create listener records every shadow player the preview makes; the first one is the
		// player the media button drives.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		newUser(screen(), "hush");
		File clip = picture("hush.amr");
		// Media info of 3000 ms is registered for the clip's path so the shadow player has media
		// for that source and can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new MediaInfo(3000, 0));
		ActivityController<PhotoNextActivity> preview = Robolectric.buildActivity(PhotoNextActivity.class,
				new Intent().putExtra("msgtype", "voice").putExtra("record", clip.getPath()).putExtra("length", "3")).setup();
		waitFor("matched picture", () -> FileUtils.getPhotoFile().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		preview.get().findViewById(R.id.media).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Taking the controller through pause, stop and destroy while the clip plays must leave
		// the player in END.
		preview.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void postChecksLengthRecordingAndStorage() throws Exception {
		PhotoActivity text = write("checks", R.id.btn_text);
		// 301 characters is one more than the 300 the toast allows, so the send is refused and no
		// screen starts.
		StringBuilder long301 = new StringBuilder();
		for (int i = 0; i < 301; i++)
			long301.append('字');
		((EditText) text.findViewById(R.id.edit_tv)).setText(long301);
		text.findViewById(R.id.tv_title_right).performClick();
		assertEquals("亲，字数要在300字以内哟！！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(text).getNextStartedActivity());

		// The voice compose screen is built directly from an intent with type_mimi "voice" and
		// level 0, without going through the chooser.
		Intent voiceMode = new Intent(text, PhotoActivity.class).putExtra("type_mimi", "voice").putExtra("level", 0);
		PhotoActivity voice = Robolectric.buildActivity(PhotoActivity.class, voiceMode).setup().get();
		View mic = voice.findViewById(R.id.iv_voice);
		// With storage unmounted, pressing the microphone only shows a toast; storage is mounted
		// again before the real press.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		touch(mic, MotionEvent.ACTION_DOWN);
		assertEquals("发送语音需要sdcard支持！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(mic, MotionEvent.ACTION_DOWN);
		// Releasing straight away gives a recording too short to keep, so with no clip and no text
		// the send is refused.
		touch(mic, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		voice.findViewById(R.id.tv_title_right).performClick();
		assertEquals("说点什么呀!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(voice).getNextStartedActivity());
	}
}
