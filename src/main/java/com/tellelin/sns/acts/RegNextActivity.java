/*
 * Collects the second registration step (nickname, birthday, gender and a portrait) and submits it
 * together with the email, phone and password carried in the launching intent. The portrait always
 * passes through one shared photo file: a camera shot or a gallery pick is sent to a square crop,
 * which writes back to that file, and the crop result refreshes the round image view. Submission
 * checks the network, then the nickname, then the birthday, then whether the photo file exists. On
 * success it stores the response, deletes the photo file, opens the main screen, saves the phone
 * and password, and logs in to the Easemob chat server. A successful chat login then fetches the
 * joined groups on a background thread.
 */
package com.tellelin.sns.acts;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.CircleUserImageViewM;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.MDateUtils;
import com.tellelin.framework.utils.MTextUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册完成界面
 */
public class RegNextActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView etNickname;
	private CircleUserImageViewM iv;
	private TextView etBirthday;
	private RadioButton rbMale;
	/**
	 * Birthday actually sent to the server. init sets it to the current moment, and each picker
	 * choice replaces it; the picker also opens on this value.
	 */
	private Date date;
	/**
	 * Request codes told apart in onActivityResult; both camera and gallery results lead on to
	 * REQUEST_CROP.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTO = 2;
	private static final int REQUEST_CROP = 3;// 裁剪

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regnext);
		iv = (CircleUserImageViewM) findViewById(R.id.iv_portrait);
		aq.find(R.id.titlebar_title).text(R.string.reg_zc2);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// Runs after setContentView because it looks up views in that layout.
		init();
	}

	private void init() {// 初始化控件
		// Clears any portrait left from an earlier run, so the file.exists() check in reg() passes
		// only for a photo taken or picked on this screen.
		FileUtils.delPhotoFile();
		date = new Date();
		etNickname = (TextView) findViewById(R.id.et_nickname);
		etBirthday = (TextView) findViewById(R.id.et_birthday);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		rbMale.setChecked(true);
		etBirthday.setOnClickListener(this);
		// With focus disabled, a tap on the birthday field reaches onClick and opens the date
		// picker instead of a keyboard.
		etBirthday.setFocusable(false);
		etBirthday.setFocusableInTouchMode(false);
		etBirthday.setClickable(true);
		aq.find(R.id.iv_choosepic).clicked(this);
		aq.find(R.id.iv_takepic).clicked(this);
		aq.find(R.id.btn_reg).clicked(this);
	}

	private void reg() {// 注册
		if (!CommonUtils.isNetWorkConnected(this)) {
			MToast.showToast(RegNextActivity.this, R.string.network_isnot_available,
					2000);
		} else {
			Intent i = getIntent();
			// All three values come from the previous screen's intent.
			final String email = i.getStringExtra("email");
			final String mobile = i.getStringExtra("phone");
			final String pwd = i.getStringExtra("password");
			String nickname = etNickname.getText().toString();
			// The same limit of 50 is put into the message through String.format.
			if (MTextUtils.wordsLength(nickname) > 50) {
				showToast(String.format(getString(R.string.regnext_nicknamelength), 50));
			} else if ("".equals(nickname)) {
				showToast(R.string.regnext_nicheng);
			}else{
			String birthday = etBirthday.getText().toString();
			// The birthday text is only checked for emptiness; the value sent is formatted from
			// the date field.
			if ("".equals(birthday)) {
				showToast(R.string.regnext_birthday);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// For example, a picked date of 5 March 1990 gives "1990-03-05".
				String strBirthday = sdf.format(date);
				File file = FileUtils.getPhotoFile();
				// The file exists only after a camera shot or a crop has written it.
				if (!file.exists()) {
					showToast(R.string.regnext_portrait);
				} else {
					showLoadingDialog();
					// Gender is sent as "1" when the male button is checked and "2" otherwise.
					g.register(aq, mobile, email, pwd, nickname,
							strBirthday, rbMale.isChecked() ? "1" : "2", file,
							new OnResultReturnListener() {

								@Override
								public void onFault(Throwable ex) {
									// Failures only close the loading dialog and leave the form as
									// it was, so the user can submit again.
									dismissLoadingDialog();
								}

								@Override
								public void onError(MAppException exc) {
									dismissLoadingDialog();
								}

								@Override
								public void onComplete(JSONObject response) {
									// The response is handed to g.setUserMain before login4Easemob
									// reads its user and ease values from
									// Global.getUserInstance().
									g.setUserMain(response);
									dismissLoadingDialog();
									FileUtils.delPhotoFile();
									goTo(MainActivity.class);
									finish();
									// The phone number, not the email, is kept as the saved user
									// name.
									SharedPreferencesUtils.keepUser(RegNextActivity.this, mobile);
									SharedPreferencesUtils.keepPwd(RegNextActivity.this, pwd);
									login4Easemob(Global.getUserInstance().getUser(),
											Global.getUserInstance().getEase());
								}
							});
				}
			}
		}
		}
	}

	public void uploadCallback() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			reg();
			break;
		case R.id.iv_takepic:
			takePhoto();
			break;
		case R.id.iv_choosepic:
			selectPhoto();
			break;
		case R.id.et_birthday:
			// The current date field is passed as the picker's starting value.
			MDateUtils.showDatePickerDialog(RegNextActivity.this, date,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so March arrives as 2 and is shown as 3.
							// Year, month and day are set at once, so no day rolls over into the
							// next month.
							etBirthday.setText(new StringBuilder()
									.append(year).append("-")
									.append((monthOfYear + 1)).append("-")
									.append(dayOfMonth));
							date = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
						}
					});
			break;
		default:
			break;
		}
	}

	// 选择图片
	private void selectPhoto() {
		// Asks any openable content provider for a JPEG; the returned Uri is sent to the crop
		// step.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/jpeg");
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	// 拍照
	private void takePhoto() {
		// The camera writes the full image straight into the shared photo file, so
		// onActivityResult reads that file rather than the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.getPhotoFile()));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	// 裁剪图片
	private void cropPhoto(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.getPhotoFile()));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch acts only on RESULT_OK, so a cancelled camera, gallery or crop leaves the
		// current portrait unchanged.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {// 选择图片
			Uri uri = data.getData();
			if (uri != null) {
				cropPhoto(uri, 150, 150, REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {// 拍照
			Uri uri = Uri.fromFile(FileUtils.getPhotoFile());
			if (uri != null) {
				cropPhoto(uri, 150, 150, REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {// 裁剪
			Uri uri = Uri.fromFile(FileUtils.getPhotoFile());
			if (uri != null) {
				// Every crop writes to the same path and so gives the same URL; the cached entry
				// is dropped first so the new image is loaded.
				iv.deleteCache("file://" + FileUtils.getPhotoFile().getPath());
				iv.setImageUrl("file://" + FileUtils.getPhotoFile().getPath());
			}
		}
	}

	/**
	 * Reads the image through the content resolver; returns null if the stream cannot be opened or
	 * decoded.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 登陆环信聊天服务器
	 */
	private void login4Easemob(final String user,final String ease) {			
			// Logs in with the user and ease values read from Global.getUserInstance() after a
			// successful registration.
			EMChatManager.getInstance().login(user, ease, new EMCallBack() {// 回调
				@Override
				public void onSuccess() {

					// The group fetch calls the server, so it runs on a new thread instead of the
					// callback thread.
					new Thread(new Runnable() {
						public void run() {
							getJoinedGroupList();
						}
					}).start();

				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
					dismissLoadingDialog();
					// On login failure the loading dialog is closed and the user is asked to log
					// in again.
					showToast("初始化聊天服务器错误,请重新登录.");
				}
			});
		
	}

	@SuppressWarnings("unused")
	private ArrayList<String> getJoinedGroupList() {
		ArrayList<String> joinedGroupUids = null;
		try {
			// 获取群聊列表(即已加入的群聊id列表)
			joinedGroupUids = new ArrayList<String>();
			List<EMGroup> groupList = EMGroupManager.getInstance()
					.getGroupsFromServer();
			for (EMGroup group : groupList) {
				EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
				joinedGroupUids.add(group.getGroupId());
			}
		} catch (EaseMobException e) {
			joinedGroupUids = new ArrayList<String>();
		}
		return joinedGroupUids;
	}

	@Override
	public void onBackPressed() {
		// Goes back to RegActivity with this screen's own intent, so the email, phone and password
		// extras travel back with it.
		goTo(RegActivity.class, getIntent());
		finish();
	}
}
